/*
 * Shows a map with one marker and one accuracy circle per device, tracks the phone's own position,
 * and forwards the bottom-bar button presses to the host activity. The host pushes device fixes in
 * through updateLoc, which keeps markerMap and circleMap in step under the same device id and
 * moves the camera when the fix belongs to the current device. As the map's LocationSource, the
 * fragment starts an AMapLocationClient in activate and stops it in deactivate, which onPause also
 * calls. onAttach must run before anything else because it sets the listener and context. Reverse
 * geocoding fills the address text asynchronously through onRegeocodeSearched.
 */
package lt.ixmelia.theold.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.HashMap;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.interf.OnRealTimeTrackItemClickListener;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.PidJudgeUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.view.RoundImageView;

public class RealTimeTrackGoogleFragment extends Fragment implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, View.OnClickListener, LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    private static final String TAG = "RealTimeTrackGoogleFragment";

    /**
     * Host activity, cast in onAttach; every button and marker click is handed to it.
     */
    private OnRealTimeTrackItemClickListener mListener;

    private MapView mapView;
    private AMap aMap;
    private ImageButton ibtn_more;
    private HashMap<String, Marker> markerMap = new HashMap<String, Marker>();//保存每一个手表id相应的一个marker
    /**
     * One circle per device id, kept alongside markerMap; updateLoc and removeMaker add and drop
     * entries in both maps together.
     */
    private HashMap<String, Circle> circleMap = new HashMap<String, Circle>();
    private ImageButton btnCall;
    private View callWord;
    private ImageButton btnHB;
    private ImageButton btnMSG;
    private TextView mTvAddress;  //  地址
    private ImageView msgRedDot;  //留言红点
    /**
     * Once set to true, it stops any further delayed re-check in checkPhone; nothing in this class
     * sets it back to false.
     */
    private boolean isSetPhoneView;

     /**
      * Callback the map hands over in activate; onLocationChanged passes good fixes to it so the
      * own-location dot moves.
      */
     private LocationSource.OnLocationChangedListener mLocChangedListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private GeocodeSearch geocoderSearch;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // A host that does not implement the listener interface fails here at attach time, not
            // later on the first click.
            mListener = (OnRealTimeTrackItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnArticleSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_real_time_track_google, container, false);
        // The map has to exist before initView, and onResume later reads views that initView sets
        // up.
        initMap(view, savedInstanceState);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        LogUtils.e(TAG, "onResume");
        // Refreshes the buttons and the red dot every time the fragment comes back, because the
        // current device may have changed while it was hidden.
        initCallButton(BearApplication.getInstance().getCurrentId());
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client so no fixes arrive while paused.
        deactivate();
        LogUtils.e(TAG, "onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs the lifecycle calls forwarded from the fragment; this one keeps its camera
        // and state across recreation.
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
        // Setup runs only while aMap is still null, so the listeners and style are applied once
        // per fragment instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMarkerClickListener(this);

            // Registering the fragment as LocationSource makes the map call activate and
            // deactivate on it.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次，且将视角移动到地图中心点

            UiSettings settings = aMap.getUiSettings();
            settings.setZoomControlsEnabled(false); //隐藏缩放按钮
            settings.setMyLocationButtonEnabled(false);


            MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_loacation));//设置定位蓝点的Style
            // As ARGB ints, 0xffffff has alpha 0, so the accuracy circle fill and its stroke are
            // both fully transparent.
            myLocationStyle.radiusFillColor(0xffffff);
            myLocationStyle.strokeColor(0xffffff);
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        }
    }

    //初始化界面按键
    private void initView(View view) {
        msgRedDot = (ImageView) view.findViewById(R.id.msg_red_dot);

        btnCall = (ImageButton) view.findViewById(R.id.call);
        callWord = view.findViewById(R.id.call_word);
        btnHB = (ImageButton) view.findViewById(R.id.hb);
        btnMSG = (ImageButton) view.findViewById(R.id.msg);
        ibtn_more = (ImageButton) view.findViewById(R.id.ibtn_more);
        mTvAddress = (TextView) view.findViewById(R.id.tv_addr);

        btnMSG.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnHB.setOnClickListener(this);
        ibtn_more.setOnClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag was stored by addMarker; markers this fragment did not add are skipped because
        // their id is not in markerMap.
        String devid = (String) marker.getObject();//获取选中的手表id
        LogUtils.e(TAG, "onMarkerClick:"+devid);
        if (markerMap.containsKey(devid)) {  //判断是否包含选中手表的id
            mListener.onCurrentDeviceChange(devid);   //改变当前选中的手表id
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));//设置地图比例尺
        }

        // Returning false leaves the map's own marker-click behaviour in place after the custom
        // handling.
        return false;
    }
//设置定位监听
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced on every call, but a client is built only when none exists, so
        // repeated activation does not start a second one.
        mLocChangedListener = listener;
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(mContext);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setInterval(20 * 1000);//20s定位一次
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }
//取消定位
    @Override
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Set to null even when it was already null, so the next activate always builds a new
        // client.
        mlocationClient = null;
    }

    //按键响应
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call:
                mListener.onCallToCurrentDevice();
                break;
            case R.id.hb:
                mListener.onShowHeartRate();
                break;
            case R.id.msg:
                // The dot is cleared and its saved flag reset before the message screen opens, so
                // it stays hidden on return.
                hideNewMessageDot();
                mListener.onShowMessage();
                break;
            case R.id.ibtn_more:
                mListener.showMenuDialog();
                break;
        }
    }

    //    单位未被绑定时候变成灰色
    public void setNoCurrentIdView() {
        // Clicks are turned off and the icons swapped; btnHB is made unclickable but keeps its
        // icon.
        btnCall.setClickable(false);
        btnHB.setClickable(false);
        btnMSG.setClickable(false);
        ibtn_more.setClickable(false);

        btnCall.setImageResource(R.drawable.icon_btn_no_pid);
        btnMSG.setImageResource(R.drawable.icon_btn_no_pid);
        ibtn_more.setImageResource(R.drawable.icon_btn_no_pid);
    }
//    有当前设备时恢复按键
    public void setHasCurrentIdView() {
        btnCall.setClickable(true);
        btnHB.setClickable(true);
        btnMSG.setClickable(true);
        ibtn_more.setClickable(true);

        btnCall.setImageResource(R.drawable.icon_phone);
        btnMSG.setImageResource(R.drawable.icon_msg);
        ibtn_more.setImageResource(R.drawable.menu_ic_more);
    }


    //初始化呼叫按钮
    public void initCallButton(String currentId) {
        // With no current device the call button and its label are hidden and all buttons are
        // disabled.
        if (TextUtils.isEmpty(currentId)) {  //判断当前手表ID 是否为空
            btnCall.setVisibility(View.GONE);
            callWord.setVisibility(View.GONE);
            setNoCurrentIdView();
        } else {
            //留言RedDot
            if (SPUtils.getIsMsgRedDotShow(mContext, currentId)) {
                msgRedDot.setVisibility(View.VISIBLE);
            } else {
                msgRedDot.setVisibility(View.GONE);
            }

            setHasCurrentIdView();

            // For ids this check accepts, the call button stays hidden no matter whether a SIM
            // code is stored.
            if (PidJudgeUtils.isAnHuiTel(currentId)) {
                btnCall.setVisibility(View.GONE);
                callWord.setVisibility(View.GONE);
            } else {
                checkPhone(currentId);
            }
        }
    }



    //    检查一下当前手表的电话信息
    private boolean checkPhone(final String currentId) {
        // The button is shown only when a SIM code is stored for this device.
        String simCode = SPUtils.getDeviceSimCode(mContext, currentId);
        if (!TextUtils.isEmpty(simCode)) {
            btnCall.setVisibility(View.VISIBLE);
            callWord.setVisibility(View.VISIBLE);
            return true;
        }
        btnCall.setVisibility(View.GONE);
        callWord.setVisibility(View.GONE);

        // With no code yet, one re-check runs after 1000 ms; the first delayed run calls
        // checkPhone again and then sets the flag, so any run posted after that does nothing.
        btnCall.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e(TAG, "checkPhone  postDelayed ");
                if (!isSetPhoneView)
                    checkPhone(currentId);
                isSetPhoneView = true;
            }
        }, 1000);

        return false;
    }
//获取定位
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mLocChangedListener != null && amapLocation != null) {
            // Only error code 0 reaches the map; other codes are only logged, so the dot stays
            // where it was.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mLocChangedListener.onLocationChanged(amapLocation);
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtils.e(TAG, "AmapErr " + errText);
            }
        }
    }
//收到定位信息更新界面
    public void updateLoc(String devid, LocBean bean) {
        LogUtils.e(TAG, "yy updateLoc  " + devid + "  " + bean);
        // Both NaN and the exact point (0, 0) count as having no fix; the whole update is skipped,
        // leaving the old marker and circle in place.
        if (bean == null) return;
//        经纬度
        if (Double.isNaN(bean.getLatitude()) || Double.isNaN(bean.getLongitude())) return; //经纬度为空判断
        if (bean.getLatitude() == 0 && bean.getLongitude() == 0) return;  //经纬度为0判断

        // On the first fix for an id a marker is created, and later fixes move it, so each device
        // has one marker.
        if (markerMap.containsKey(devid)) { //判断设备列表中是否有该id 有则获取设备
            updateMarker(markerMap.get(devid), bean);
        } else {
            addMarker(devid, bean);
        }
        if (circleMap.containsKey(devid)) { //判断设备列表中是否有该id 有则获取设备
            updateCircle(circleMap.get(devid), bean);
        } else {
            addCircle(devid, bean);
        }
        // Other devices update quietly; the camera follows only the device the app has selected.
        if (devid.equals(BearApplication.getInstance().getCurrentId())) { //当该设备为当前设备时，移动相机到该设备
            animateCamera(bean,bean.getRange());
        }
    }
    /**
     * The result comes back asynchronously in onRegeocodeSearched, which writes the address view;
     * 100 is the search radius in metres around the point.
     */
    public void  getAddrFromLatLngPoint(LatLonPoint latLonPoint){
        if (geocoderSearch==null){
            geocoderSearch = new GeocodeSearch(mContext);
        }
        geocoderSearch.setOnGeocodeSearchListener(this);
        LogUtils.e("响应逆地理编码","响应逆地理编码");
        // GeocodeSearch.AMAP marks the point as being in AMap's own coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

//    相机移动到来定位点
    private void animateCamera(LocBean bean,int range) {
        // The zoom depends on the fix's range, for example range 300 gives zoom 18 and range 650
        // gives zoom 17.
        float zoom = 18;
        if(range>400) {
            zoom=17;
        }
        LogUtils.e("animateCamera","zoom:" + zoom);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(bean.getLatitude(), bean.getLongitude()), zoom);
        aMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onMapLoaded() {

    }
//添加标志点
    private void addMarker(String devid, LocBean bean) {
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(bean.getLatitude(), bean.getLongitude())); //标志点坐标
        // An anchor at 0.88 of the height puts the point of the pin image, not its centre, on the
        // coordinate.
        options.anchor(0.5f, 0.88f);  //标志点锚点
        options.draggable(false);    //是否可以拖动
        Bitmap markerView = getMarkerView(devid,bean.getFrom());
        LogUtils.wtf("addMarker","markerView = "+markerView);
        options.icon(BitmapDescriptorFactory.fromBitmap(markerView));
        Marker m = aMap.addMarker(options);
        // The device id stored on the marker is what onMarkerClick reads back.
        m.setObject(devid);      //保存设备id
        markerMap.put(devid, m);
        // The info window opens right away for each new marker.
        m.showInfoWindow();
    }
//生成标志点图片
    private Bitmap getMarkerView(String devid,int from) {
        ArrayList<String> sosStart = ((MainActivity) getActivity()).sosStart;
        View markerView;
       // The red SOS layout is used only while the activity's SOS flag is on and this id is in its
       // sosStart list; in every other case the normal layout is used.
       if (getActivity()!=null&&!((MainActivity) getActivity()).isSosStart){
           markerView = LayoutInflater.from(mContext).inflate(R.layout.layout_loc_marker,null);
       }else // 如果是sos报警
       if (sosStart.contains(devid)){
           markerView = LayoutInflater.from(mContext).inflate(R.layout.layout_loc_marker_red,null);
       }else {
           markerView = LayoutInflater.from(mContext).inflate(R.layout.layout_loc_marker,null);
       }

        RoundImageView img =  (RoundImageView)markerView.findViewById(R.id.loc_head);
        ImageView locFrom = (ImageView) markerView.findViewById(R.id.loc_from); // 定位类型。
        LogUtils.wtf("getInfoContents","devid="+devid);
        // The head image keeps the layout's default picture when no portrait bitmap is found for
        // this id.
        Bitmap portrait = BitmapUtil.getBitmapFromSdCard(getContext(), devid);
        if (portrait!=null){
            img.setImageBitmap(portrait);
        }

        // The type icon is chosen from the fix source, for example from 2 gives point_wifi; any
        // value outside 1 to 4 keeps the GPS icon.
        int resId = R.drawable.point_gps;
        switch (from){
            case 1://GPS
                resId= R.drawable.point_gps;
                break;
            case 2://WIFI
                resId= R.drawable.point_wifi;
                break;
            case 3://混合
                resId= R.drawable.point_hybird;
                break;
            case 4 ://CDMA
                resId= R.drawable.point_cdma;
                break;
        }
        locFrom.setImageResource(resId);
        return convertViewToBitmap(markerView);
    }
    /**
     * 将View转Bitmap
     *
     * @param view 要转的View
     * @return view转的Bitmap
     */
    public Bitmap convertViewToBitmap(View view) {
        //进行绘制
        view.measure(View.MeasureSpec.makeMeasureSpec(0
                , View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // An unspecified measure lets the view take its natural size; laying it out at the origin
        // is required before the drawing cache holds the rendered pixels.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


    //添加圆圈
    private void addCircle(String devid, LocBean bean) {
        int range = bean.getRange();
        // The drawn radius is capped at 500 m, so a range of 800 gives a 500 m circle while a
        // range of 120 is drawn as is.
        if (range > 500) range = 500;
        CircleOptions options = new CircleOptions();
        options.center(new LatLng(bean.getLatitude(), bean.getLongitude())); //圆圈坐标
        options.radius(range);   //范围
        options.strokeColor(getResources().getColor(R.color.crl_stoke));   //画笔（边框）颜色
        options.fillColor(getResources().getColor(R.color.crl_fill));    //填充颜色
        options.strokeWidth(8);
        Circle circle = aMap.addCircle(options);
        circleMap.put(devid, circle);
    }
    //更新圆圈
    private void updateCircle(Circle circle, LocBean bean) {
        int range = bean.getRange();
        // Same 500 m cap as addCircle, so a circle does not grow when it is updated.
        if (range > 500) range = 500;
        circle.setCenter(new LatLng(bean.getLatitude(), bean.getLongitude()));
        circle.setRadius(range);
    }
//更新定位点
    private void updateMarker(Marker m, LocBean bean) {
        m.setPosition(new LatLng(bean.getLatitude(), bean.getLongitude()));
        // The icon is rebuilt on every update so that an SOS state change or a new source type
        // shows up.
        Bitmap markerView = getMarkerView(bean.getDeviceid(),bean.getFrom());
        m.setIcon(BitmapDescriptorFactory.fromBitmap(markerView));
    }

    public void moveCameraToDevice(String device_id) {
        if (markerMap.containsKey(device_id)) {  //判断是否包含选中手表的id
            // Devices with no fix yet have no marker, so for them the camera does not move.
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(markerMap.get(device_id).getPosition(), 18);
            aMap.animateCamera(cu);
        }
    }

    public void updateCameraToDevice(String device_id) {
        if (markerMap.containsKey(device_id)) {  //判断是否包含选中手表的id
            Marker m = markerMap.get(device_id);
            // Unlike moveCameraToDevice, this also opens the marker's info window before moving.
            m.showInfoWindow();
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(m.getPosition(), 18);
            aMap.animateCamera(cu);
        }
    }

    public void showNewMessageDot(String devid) {
        // The flag is saved per device, so initCallButton can show the dot again later for that
        // device.
        SPUtils.setIsMsgRedDotShow(mContext,devid,true);
        msgRedDot.setVisibility(View.VISIBLE);
    }

    public void hideNewMessageDot() {
        // Clears the saved flag for the current device only, not for the id that set it.
        SPUtils.setIsMsgRedDotShow(mContext,BearApplication.getInstance().getCurrentId(),false);
        msgRedDot.setVisibility(View.GONE);
    }

    //解绑设备时调用该接口去除地图上的marker。
    public void removeMaker(String unbindDevId) {

        if (TextUtils.isEmpty(unbindDevId))
            return;
        // remove returns null for ids that were never shown, and the null checks below cover that
        // case.
        Marker marker = markerMap.remove(unbindDevId);
        Circle circle = circleMap.remove(unbindDevId);

        if (circle != null) {
            circle.remove();
        }

        if (marker != null) {
            marker.remove();
        }

        // Clears the pending unbind id kept in the application once its map items are gone.
        BearApplication.getInstance().unbindDevId = "";
    }

    @Override     //获得逆地理编码结果回调
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {//逆地理编码
        // The address is shown only on success with a non-null formatted address; otherwise the
        // text is replaced by the failure message.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress()
                        ;
                mTvAddress.setText(String.format(getString(R.string.addr_), addressName));
                System.out.println(addressName);
            } else {
                mTvAddress.setText(R.string.get_addr_fail);
                ToastUtil.show(mContext, R.string.get_addr_fail);
            }
        } else if (rCode == 27) {
            ToastUtil.show(mContext, R.string.check_network);
        } else if (rCode == 32) {
            ToastUtil.show(mContext, R.string.get_addr_fail_error_key);
        } else {
            ToastUtil.show(mContext, R.string.get_addr_fail_error_other);
        }
    }

    @Override // 地理编码结果回调
    public void onGeocodeSearched  (GeocodeResult geocodeResult, int rCode){
    }
}
