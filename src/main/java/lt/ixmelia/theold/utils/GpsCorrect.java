/*
 * Shifts WGS-84 latitude and longitude into the offset system its own comment names, leaving
 * points outside a latitude-longitude rectangle unchanged. transform evaluates two
 * polynomial-plus-sine functions of the point's offset from 105°E, 35°N. It then turns those
 * lengths, in the same unit as a, into degrees using the ellipsoid constants a and ee, and adds
 * them to the input.
 */
package lt.ixmelia.theold.utils;

public class GpsCorrect {

    static final double pi = 3.14159265358979324;
    static final double a = 6378245.0;  
    static final double ee = 0.00669342162296594323; 

    public GpsCorrect() {
        super();
    }
 
    /**
     * 将 WGS-84 坐标转换为国内地图使用的偏移坐标
     * @param lat 纬度
     * @param lng 经度
     * @return 转换后的 {纬度, 经度}
     */
    public  double[] transform(double lat, double lng) { 
        if (outOfChina(lat, lng)) {
            // Points outside the rectangle come back as a new array holding the same {lat, lng}.
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLon(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature a(1-ee)/(1-ee·sin²φ)^1.5 times π/180,
        // turning an arc length into degrees of latitude.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        // a/sqrt(1-ee·sin²φ)·cos φ is the radius of the parallel at this latitude, so this yields
        // degrees of longitude.
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLng = lng + dLng;
        return new double[]{mgLat, mgLng};
    }

    /**
     * x is longitude minus 105 and y is latitude minus 35, as passed by transform.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
    /**
     * 判断是否在中国境外
     */
    private static boolean outOfChina(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }
}
