package lt.ixmelia.theold.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 定位信息(gps_loc / gps_history 返回的定位对象, 字段名即JSON的key)
 */
public class LocBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 设备id, 本地设置 */
    @Expose
    private String deviceid;
    /** 定位时间, 秒 */
    @Expose
    private long timestamp;
    @Expose
    private double longitude;
    @Expose
    private double latitude;
    /** 定位来源, 1 = GPS */
    @Expose
    private int from;
    /** 精度(米) */
    @Expose
    private int range;
    @Expose
    private int battery;
    @Expose
    private String addr;
    @Expose
    private String cmd;
    @Expose
    private String token;
    @Expose
    private int m_v;

    /**
     * Longitude comes before latitude; swapping them still compiles but misplaces the point.
     */
    public LocBean(String deviceid, long timestamp, double longitude, double latitude, int from,
                   int range, int battery, String addr, String cmd, String token, int m_v) {
        this.deviceid = deviceid;
        this.timestamp = timestamp;
        this.longitude = longitude;
        this.latitude = latitude;
        this.from = from;
        this.range = range;
        this.battery = battery;
        this.addr = addr;
        this.cmd = cmd;
        this.token = token;
        this.m_v = m_v;
    }

    /**
     * Only deviceid, longitude, latitude and addr have setters; the other fields are fixed once
     * constructed.
     */
    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getFrom() {
        return from;
    }

    public int getRange() {
        return range;
    }

    public int getBattery() {
        return battery;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getCmd() {
        return cmd;
    }

    public String getToken() {
        return token;
    }

    public int getM_v() {
        return m_v;
    }

    @Override
    public String toString() {
        return "LocBean{" + "deviceid='" + deviceid + '\'' + ", timestamp=" + timestamp
                + ", longitude=" + longitude + ", latitude=" + latitude + ", from=" + from
                + ", range=" + range + ", battery=" + battery + ", addr='" + addr + '\''
                + ", cmd='" + cmd + '\'' + ", token='" + token + '\'' + ", m_v=" + m_v + '}';
    }
}
