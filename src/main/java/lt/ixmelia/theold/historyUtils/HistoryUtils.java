/*
 * Draws one day of location history on an AMap map and reports progress through a Handler.
 * searchData fetches the day's points through GetHistoryData. It then posts START_SEARCH, followed
 * by either NULL_HISTORY_LOC or HAS_HISTORY_LOC carrying the list. drawPointAndLine takes such a
 * list and adds one marker per point, recording each marker's LocBean in markerMap. It then posts
 * that map as MARKER_BEAN_MAP, fits the camera and can join the non-CDMA points with a polyline.
 */
package lt.ixmelia.theold.historyUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * this class is used to display location on map.
 *
 */
public class HistoryUtils {
    private static final String TAG = "HistoryUtils";

    /**
     * Marker-to-point lookup filled by addMarker; nothing here clears it, so markers from earlier
     * draws stay in it.
     */
    private HashMap<Marker, LocBean> markerMap = new HashMap<>();

    private Handler handler;
    private Context context;

    private AMap amap;

    private String currentID;
    /**
     * Most recent marker whose point is not CDMA (from != 4).
     */
    private Marker lastNotCDMAMarker;

    public HistoryUtils(Context context, AMap amap, String currentID, Handler handler) {
        this.context = context;
        this.amap = amap;
        this.currentID = currentID;
        this.handler = handler;
    }

    public void searchData(String dateStamp) {
        handler.sendEmptyMessage(HistoryMsgWhat.START_SEARCH);
        GetHistoryData ghd = new GetHistoryData(context, currentID);
        ArrayList<LocBean> dataList = ghd.searchHisData(dateStamp);
        Log.wtf("data", "data = " + Arrays.toString(dataList.toArray()));
        // An empty list from the search is reported the same way as null, with no payload.
        if (dataList == null || dataList.size() == 0) {
            handler.sendEmptyMessage(HistoryMsgWhat.NULL_HISTORY_LOC);
        }
        else {
            Message result = new Message();
            result.what = HistoryMsgWhat.HAS_HISTORY_LOC;
            result.obj = dataList;
            handler.sendMessage(result);

        }
    }

    /**
     * Points are always drawn; the connecting line is drawn only when autoFlush is true.
     */
    public void drawPointAndLine(boolean autoFlush, List<LocBean> dataList) {
        drawPoint(dataList);
        if (autoFlush)
            drawLine(dataList);
    }

    /**
     * draw lines, skipping CDMA locations (from == 4)
     * @param dataList
     *  a line is drawn only when at least 2 points remain
     */
    private void drawLine(List<LocBean> dataList) {

        List<LatLng> line = new ArrayList<>();

        for (int i = 0, len = dataList.size(); i < len; i++) {
            LocBean data = dataList.get(i);
            // CDMA points are left out of the line but still get markers; for example, sources 1,
            // 4, 2 give a two-point line.
            if (data.getFrom() != 4) {
                LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());

                line.add(latLng);

            }
        }

        // A polyline needs two vertices, so a single remaining point or a missing map draws
        // nothing.
        if (line.size() >= 2 && amap != null) {
            PolylineOptions lineOpt = new PolylineOptions();
            lineOpt.addAll(line);
            lineOpt.visible(true);
            lineOpt.geodesic(true);
            lineOpt.color(0xff6db74d);
            lineOpt.width(10.0f);
            amap.addPolyline(lineOpt);

        }
    }

    /**
     * draw points and add Markers to store LocBean Info.
     * @param dataList
     */
    private void drawPoint(List<LocBean> dataList) {
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        LocBean data;

        for (int i = 0, len = dataList.size(); i < len; i++) {
            data = dataList.get(i);
            boundBuilder.include(new LatLng(data.getLatitude(), data.getLongitude()));
            // Index 0 gets the end icon and the last index gets the start icon; a one-point list
            // gets only the end icon because the first test wins.
            if (i == 0) {
                addMarker(data, R.drawable.ic_point_his_end);
            } else if (i == len - 1) {
                addMarker(data, R.drawable.ic_point_his_start);
            } else {
                addMarker(data, -1);
            }
        }

        // Fresh map marker info to Map.
        Message message = new Message();
        message.what = HistoryMsgWhat.MARKER_BEAN_MAP;
        // The same map object is sent rather than a copy, so markers added by later draws show up
        // in what the receiver holds.
        message.obj = markerMap;
        handler.sendMessage(message);

        if (amap!=null){
            LatLngBounds bounds = boundBuilder.build();
            // The camera is fitted to every point, CDMA ones included, with 100 as the padding
            // around the bounds.
            amap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    /**
     * add Marker to Map.
     * @param data
     *  Location Data Cache, from == 4 means CDMA
     * @param resID
     *  -1 means default
     */
    private void addMarker(LocBean data, int resID){
        int from = data.getFrom();
        if (resID == -1) {
            // Middle points get an icon chosen by source: the CDMA icon for from 4, otherwise the
            // blue point.
            resID = from == 4 ? R.drawable.ic_from_cdma : R.drawable.point_blue;
        }

        LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng).draggable(false).title(latLng + "");
        markerOptions.icon(BitmapDescriptorFactory.fromResource(resID));
        Marker marker = null;
        if (amap != null) {
            marker = amap.addMarker(markerOptions);
        }

        // attach location info
        if (marker != null) {
            // Only markers actually placed on a map are recorded, so with no map nothing enters
            // markerMap.
            markerMap.put(marker, data);
            LogUtils.e(TAG, "addMarker :" + data);
            if (from != 4)
                lastNotCDMAMarker = marker;
        }
    }
}
