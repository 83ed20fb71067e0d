package lt.ixmelia.theold.google;

/**
 * Google 地理编码(Constants.GEOCODING_API)的结果回调; 应用内只使用其回调接口
 */
public class GeodecoderTask {

    public interface GeoResultListener {
        /**
         * Called with the geocoding result for the marker.
         */
        void updateMarker(Location location);
    }
}
