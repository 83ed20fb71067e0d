/*
 * Shows an AMap map with the phone's own position and, for each tracked device, a marker and an
 * accuracy circle keyed by device id in two parallel maps. Device fixes arrive from outside
 * through updateLoc, which adds or moves the marker and circle and moves the camera only for the
 * current device held by BearApplication. The fragment is its own LocationSource: the map calls
 * activate and deactivate, and an AMapLocationClient feeds own-position fixes back to the map. The
 * host Activity must implement OnRealTimeTrackItemClickListener, and button clicks and marker taps
 * are forwarded to it. The fragment's lifecycle callbacks are forwarded to the MapView, and
 * onResume refreshes the button state for the current id.
 */
package lt.ixmelia.theold.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.HashMap;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.interf.OnRealTimeTrackItemClickListener;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.PidJudgeUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.view.RoundImageView;

public class RealTimeTrackFragment extends Fragment implements AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, LocationSource, View.OnClickListener, AMapLocationListener {
    private static final String TAG = "RealTimeTrackFragment";
    private Context mContext;
    private MapView mapView;
    private AMap aMap;
    private OnRealTimeTrackItemClickListener mListener;
    /**
     * Device id to marker. Each marker also carries its id as its object, so a tapped marker can
     * be traced back to its device. Entries are never removed here.
     */
    private HashMap<String, Marker> markerMap = new HashMap<>();
    /**
     * Device id to accuracy circle, filled in step with markerMap by updateLoc.
     */
    private HashMap<String, Circle> circleMap = new HashMap<>();
    private ImageView msgRedDot;
    private ImageButton btnCall;
    private ImageButton btnHB;
    private ImageButton btnMSG;

    /**
     * Given by the map in activate. Own-position fixes are passed to it so the map draws the
     * location dot.
     */
    private OnLocationChangedListener mLocChangedListener;
    /**
     * Created in activate, then stopped, destroyed and set to null in deactivate, so the next
     * activate builds a fresh client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // The host must implement the listener interface. Otherwise the cast fails and is
            // rethrown with the context's name in the message.
            mListener = (OnRealTimeTrackItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "must implement OnArticleSelectedListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_real_time_track, container, false);
        // initMap needs savedInstanceState for MapView.onCreate. initView must run before
        // onResume, which uses the buttons.
        initMap(view, savedInstanceState);
        initView(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        LogUtils.e(TAG, "onResume");
        // The current device may have changed while paused, so the buttons and the call button's
        // visibility are worked out again on each resume.
        initCallButton(BearApplication.getInstance().getCurrentId());
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops own-location updates while the fragment is not visible. activate builds a new
        // client later because the field is then null.
        deactivate();
        LogUtils.e(TAG, "onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView writes its state into the same bundle that comes back to mapView.onCreate in
        // initMap.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initMap(View view, Bundle savedInstanceState) {
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // The listeners and the location style are set only the first time aMap is obtained for
        // this fragment instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMarkerClickListener(this);
            // With this fragment as the location source, the map calls activate and deactivate on
            // it.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_loacation));
            myLocationStyle.radiusFillColor(Color.WHITE);
            // With its alpha bits at zero, this colour int draws a fully transparent stroke.
            myLocationStyle.strokeColor(0xffffff);
            aMap.setMyLocationStyle(myLocationStyle);
        }
    }

    private void initView(View view) {
        msgRedDot = (ImageView) view.findViewById(R.id.msg_red_dot);

        btnCall = (ImageButton) view.findViewById(R.id.call);
        btnHB = (ImageButton) view.findViewById(R.id.hb);
        btnMSG = (ImageButton) view.findViewById(R.id.msg);

        btnMSG.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnHB.setOnClickListener(this);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        //切换当前设备
        String devId = (String) marker.getObject();
        LogUtils.e(TAG, "onMarkerClick:" + devId);
        // Only device markers are in markerMap, so taps on anything else do not change the current
        // device. Returning false keeps the map's default click handling.
        if (markerMap.containsKey(devId)) {
            mListener.onCurrentDeviceChange(devId);
            // Zoom 18 matches the close zoom that animateCamera uses for small accuracy ranges.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18);
            aMap.moveCamera(update);
        }
        return false;
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mLocChangedListener = listener;
        // The check stops a second activate from starting another client while one is already
        // running.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mContext);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Sets the interval in milliseconds, so an own-position fix is requested every 20
            // seconds.
            mLocationOption.setInterval(20 * 1000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // The check lets deactivate run safely from onPause even if activate was never called.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    public void onClick(View v) {
        // These ids are the three buttons wired in initView.
        switch (v.getId()) {
            case R.id.call:
                mListener.onCallToCurrentDevice();
                break;
            case R.id.hb:
                mListener.onShowHeartRate();
                break;
            case R.id.msg:
                // Clears the stored red-dot flag for the current device before the host opens its
                // messages.
                hideNewMessageDot();
                mListener.onShowMessage();
                break;
        }
    }

    /**
     * Used when there is no current device. It disables all three buttons and gives them the same
     * placeholder icon.
     */
    public void setNoCurrentIdView() {
        btnCall.setClickable(false);
        btnHB.setClickable(false);
        btnMSG.setClickable(false);
        btnCall.setImageResource(R.drawable.icon_btn_no_pid);
        btnHB.setImageResource(R.drawable.icon_btn_no_pid);
        btnMSG.setImageResource(R.drawable.icon_btn_no_pid);
    }

    public void setHasCurrentIdView() {
        btnCall.setClickable(true);
        btnHB.setClickable(true);
        btnMSG.setClickable(true);
        btnCall.setImageResource(R.drawable.icon_phone);
        btnHB.setImageResource(R.drawable.icon_heart);
        btnMSG.setImageResource(R.drawable.icon_msg);

        // The red-dot flag is stored per device id, so switching devices shows that device's own
        // flag.
        boolean isShow = SPUtils.getIsMsgRedDotShow(mContext, BearApplication.getInstance().getCurrentId());
        if (isShow) {
            msgRedDot.setVisibility(View.VISIBLE);
        } else {
            msgRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null id disables the buttons and hides the call button. An id accepted by
     * PidJudgeUtils.isAnHuiTel keeps its buttons but hides calling. Any other id leaves the call
     * button to checkPhone, which checks for a stored SIM number.
     */
    public void initCallButton(String current_id) {
        if (TextUtils.isEmpty(current_id)) {
            btnCall.setVisibility(View.GONE);
            setNoCurrentIdView();
        } else {
            setHasCurrentIdView();
            if (PidJudgeUtils.isAnHuiTel(current_id)) {
                btnCall.setVisibility(View.GONE);
            } else {
                checkPhone(current_id);
            }
        }

    }

    /**
     * Set after the first delayed re-check runs and never reset here, so only one re-check per
     * fragment instance calls checkPhone again.
     */
    private boolean isSetPhoneView;

    /**
     * Trace with no SIM code stored: the button is hidden and runnable R1 is posted. One second
     * later R1 sees the flag false, calls checkPhone again (which posts R2), then sets the flag.
     * R2 sees true and does nothing, so later calls get only the immediate check.
     */
    private boolean checkPhone(final String current_id) {
        if (!TextUtils.isEmpty(SPUtils.getDeviceSimCode(mContext, current_id))) {
            btnCall.setVisibility(View.VISIBLE);
            return true;
        } else {
            btnCall.setVisibility(View.GONE);
            // 一秒后再检查一次 SIM 号码
            btnCall.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e(TAG, "checkPhone  postDelayed ");
                    if (!isSetPhoneView){
                        checkPhone(current_id);
                    }
                    isSetPhoneView = true;
                }
            }, 1000);
        }
        return false;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mLocChangedListener != null && amapLocation != null) {
            // An error code of 0 means a good fix. Only good fixes go to the map; failures are
            // only logged with their code and info.
            if (amapLocation.getErrorCode() == 0) {
                // 显示系统小蓝点
                mLocChangedListener.onLocationChanged(amapLocation);
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtils.e(TAG, "AmapErr " + errText);
            }
        }
    }

    public void updateLoc(String devid, LocBean locBean) {
        LogUtils.e(TAG, "yy updateLoc  " + devid + "  " + locBean);
        // Fixes that are null or have a NaN coordinate are dropped before anything is drawn.
        if (locBean == null || Double.isNaN(locBean.getLatitude()) ||
                Double.isNaN(locBean.getLongitude())) {
            return;
        }

        // Only an exact (0, 0) fix is skipped. For example, (0, 121.5) is still drawn, because
        // only one value is zero.
        if (locBean.getLatitude() != 0 || locBean.getLongitude() != 0) {


            // A device's first fix creates its marker and circle. Later fixes move the existing
            // ones, so each device keeps at most one of each.
            if (markerMap.containsKey(devid)) {
                Marker marker = markerMap.get(devid);
                updateMarker(marker, locBean);
            } else {
                addMarker(devid, locBean);
            }


            if (circleMap.containsKey(devid)) {
                Circle circle = circleMap.get(devid);
                updateCircle(circle, locBean);
            } else {
                addCircle(devid, locBean);
            }

            // The camera follows only the current device. Other devices update on the map without
            // moving the view.
            if (devid.equals(BearApplication.getInstance().getCurrentId())) {
                animateCamera(locBean, locBean.getRange());
            }
        }

    }

    /**
     * 将镜头移动到定位点，范围大于 400 时缩小一级
     *
     * @param locBean
     */
    private void animateCamera(LocBean locBean, int range) {
        float zoom;
        // A coarser fix gets a wider view. A range of 450 gives zoom 17, while 400 or less gives
        // 18.
        if (range > 400) {
            zoom = 17;
        } else {
            zoom = 18;
        }
        LogUtils.e("animateCamera", "zoom:" + zoom);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(locBean.getLatitude(), locBean.getLongitude()), zoom);
        aMap.animateCamera(update);
    }

    /**
     * 根据自定义内容显示的 Marker
     *
     * @param devid
     */
    private void addMarker(String devid, LocBean locBean) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(locBean.getLatitude(), locBean.getLongitude()));//Marker的位置
        markerOption.anchor(0.5F, 0.5F);  //设置Marker的锚点
        markerOption.draggable(false);     //是否支持拖动
        // The marker icon is an inflated layout rendered to a bitmap, so the avatar and the
        // fix-source image are part of one icon.
        markerOption.icon(BitmapDescriptorFactory.fromView(getMarkerView(devid, locBean.getFrom())));
        Marker marker = aMap.addMarker(markerOption);
        // The device id stored here is what onMarkerClick reads back.
        marker.setObject(devid);
        markerMap.put(devid, marker);
        marker.showInfoWindow();// 设置默认显示一个infowinfow
    }

    /**
     * 根据 From 的不同状态获取 View
     *
     * @param from
     * @return
     */
    private View getMarkerView(String devid, int from) {
        // Inflated without a parent, because the view is only turned into a bitmap and never
        // attached.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_loc_marker, null);
        RoundImageView imageView = (RoundImageView) view.findViewById(R.id.loc_head);
        ImageView fromImg = (ImageView) view.findViewById(R.id.loc_from);
        //圆形头像设置头像
        LogUtils.wtf("getInfoContents", "devid=" + devid);
        Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(getContext(), devid);
        // If no bitmap is found for this device, the layout's own default image stays in place.
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        int imgRes = R.drawable.point_gps;
        // Values 1 to 4 pick point_gps, point_wifi, point_hybird or point_cdma. Any other value
        // keeps the point_gps default.
        switch (from) {
            case 1:
                imgRes = R.drawable.point_gps;
                break;
            case 2:
                imgRes = R.drawable.point_wifi;
                break;
            case 3:
                imgRes = R.drawable.point_hybird;
                break;
            case 4:
                imgRes = R.drawable.point_cdma;
                break;
        }
        fromImg.setImageResource(imgRes);
        return view;
    }

    /**
     * 添加定位精度范围圈
     *
     * @param locBean
     */
    private void addCircle(String devid, LocBean locBean) {
        int range = locBean.getRange();
        // The radius is capped at 500 metres. For example, a range of 800 gives 500, and 300 stays
        // 300.
        if (range > 500) {
            range = 500;// 半径最大 500
        }
        CircleOptions options = new CircleOptions();
        options.center(new LatLng(locBean.getLatitude(), locBean.getLongitude()));
        options.radius(range);
        options.strokeColor(getResources().getColor(R.color.crl_stoke));
        options.fillColor(getResources().getColor(R.color.crl_fill));
        options.strokeWidth(8);
        Circle circle = aMap.addCircle(options);
        circleMap.put(devid, circle);
    }

    private void updateCircle(Circle circle, LocBean locBean) {
        // Uses the same 500 cap as addCircle, so a moved circle matches a newly added one.
        int range = locBean.getRange();
        if (range > 500) {
            range = 500;// 半径最大 500
        }
        circle.setCenter(new LatLng(locBean.getLatitude(), locBean.getLongitude()));
        circle.setRadius(range);
    }

    /**
     * 更新 Marker
     *
     * @param marker
     * @param locBean
     */
    private void updateMarker(Marker marker, LocBean locBean) {
        //位置更新
        marker.setPosition(new LatLng(locBean.getLatitude(), locBean.getLongitude()));
        // The icon is rebuilt on every fix so the source indicator and avatar follow the latest
        // data. The device id comes from locBean, not from the key used in markerMap.
        marker.setIcon(BitmapDescriptorFactory.fromView(getMarkerView(locBean.getDeviceid(),
                locBean.getFrom())));
    }

    public void moveCameraToDevice(String device_id) {
        // An id with no marker yet is ignored, so the camera does not move.
        if (markerMap.containsKey(device_id)) {
            Marker marker = markerMap.get(device_id);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18);
            aMap.animateCamera(update);
        }
    }

    public void showNewMessageDot(String devid) {
        // Stores the flag for the given device but shows the dot whatever device is current.
        // setHasCurrentIdView later shows the stored flag of the current device.
        SPUtils.setIsMsgRedDotShow(mContext, devid, true);
        msgRedDot.setVisibility(View.VISIBLE);
    }

    public void hideNewMessageDot() {
        // Clears the flag for the current device only. Other devices keep their stored flags.
        SPUtils.setIsMsgRedDotShow(mContext, BearApplication.getInstance().getCurrentId(), false);
        msgRedDot.setVisibility(View.GONE);
    }
}
