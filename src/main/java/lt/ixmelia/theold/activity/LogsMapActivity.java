/*
 * Shows one stored location on the map. It reads a LocBean from the launching intent, and once the
 * map has loaded it places a marker with its info window open, centres the camera on it and draws
 * an accuracy circle. The info window is filled from that same bean, not from the marker, with
 * time, address, accuracy, source icon and label, and battery level. If the intent carries no
 * bean, no marker or circle is added and the info window fields are left unset.
 */
package lt.ixmelia.theold.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.Utils;

public class LogsMapActivity extends MapActivity implements View.OnClickListener{

    /**
     * Deserialized from the "bean" extra in initData; stays null when the extra is absent, which
     * both onMapLoaded and initInfoWindow check.
     */
    private LocBean locBean;

    private final static String TAG = "LogsMapActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs_map);
        initToolBar();
        initData();
    }

    private void initData() {
        locBean = (LocBean) getIntent().getSerializableExtra("bean");
    }

    private void initToolBar() {
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.system_msg);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.toolbar_left) {
            this.finish();
        }
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        // Drawing happens here, after the parent's load handling, and only when a bean was read
        // from the intent.
        if(locBean != null) addMarkerAndCircle(locBean);
    }

    private void addMarkerAndCircle(LocBean bean) {
        int from = bean.getFrom();
        int id = R.drawable.point_blue;

        // Only source 4 gets its own marker icon; any other source value keeps the blue point.
        if (from == 4) {// cdma points
            id = R.drawable.ic_from_cdma;
        }

        LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng).draggable(false)
                .title(latLng + "").anchor(0.5f, 0.5f);
        markerOption.icon(BitmapDescriptorFactory.fromResource(id));

        // The marker's info window is opened immediately, then the camera jumps to zoom level 17
        // centred on the point.
        getAmap().addMarker(markerOption).showInfoWindow();
        getAmap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

        int range = bean.getRange();
        // The circle radius is capped at 500: a range of 1200 draws a radius of 500, while 80
        // stays 80. The info window still prints the uncapped range.
        range = range > 500 ? 500 : range;

        CircleOptions circle = new CircleOptions();
        circle.center(new LatLng(bean.getLatitude(), bean.getLongitude()));
        circle.radius(range);
        circle.strokeColor(getResources().getColor(R.color.crl_stoke));
        circle.fillColor(getResources().getColor(R.color.crl_fill));
        circle.strokeWidth(8);

        getAmap().addCircle(circle);

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // getInfoWindow and getInfoContents both return a freshly inflated custom_info_window
        // filled by initInfoWindow, so the window looks the same whichever one the map uses.
        View infoView = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        initInfoWindow(infoView, marker);
        return infoView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoView = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        initInfoWindow(infoView, marker);
        return infoView;
    }

    private void initInfoWindow(View infoView, Marker marker) {
        TextView addr = (TextView) infoView.findViewById(R.id.loc_addr);
        TextView time = (TextView) infoView.findViewById(R.id.loc_time);
        TextView tv_loc_distance = (TextView) infoView.findViewById(R.id.loc_range);
        TextView loc_from = (TextView) infoView.findViewById(R.id.loc_from);
        ImageView loc_from_img = (ImageView) infoView.findViewById(R.id.loc_from_img);
        TextView batteryTv = (TextView) infoView.findViewById(R.id.loc_battery);
        ImageView batteryImg = (ImageView) infoView.findViewById(R.id.img_battery);
        LogUtils.e(TAG,"initInfoWindow:" + locBean);

        if(locBean != null){
            time.setText(ConvertUtil.convertToT(locBean.getTimestamp()));
            addr.setText(locBean.getAddr());
            tv_loc_distance.setText(String.format(getString(R.string.loc_accuracy), locBean.getRange()));
            // The CDMA image and label are the defaults. Sources 1, 2 and 3 replace them with GPS,
            // Wi-Fi and hybird; any other value, including 4, keeps CDMA.
            int from_img = R.drawable.ic_from_cdma;
            int from_txt = R.string.cdma;
            switch (locBean.getFrom()) {
                case 1:
                    from_img = R.drawable.ic_from_gps;
                    from_txt = R.string.gps;
                    break;

                case 2:
                    from_img = R.drawable.ic_from_wifi;
                    from_txt = R.string.wifi;
                    break;
                case 3:
                    from_img = R.drawable.ic_from_hybird;
                    from_txt = R.string.hybird;
                    break;
            }
            loc_from.setText(from_txt);
            loc_from_img.setImageResource(from_img);
            // The battery value is shown as a percentage, so 75 becomes "75%", and
            // Utils.getBatImgResource picks the icon from the same number.
            batteryTv.setText(locBean.getBattery() + "%");
            batteryImg.setImageResource(Utils.getBatImgResource(locBean.getBattery()));
        }
    }

    /**
     * Clicking the info window has no effect.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }
}
