/*
 * Lets the user pick a geofence centre and radius on an AMap map, then passes them to
 * GeofenceEditActivity. The intent's mode decides the start: add mode (the default) asks for one
 * high-accuracy location fix through the LocationSource callbacks, while show mode draws a passed
 * GeofenceBean read-only until the toolbar's right button switches to update mode. The location
 * fix, map taps and the search screen's result all go through setGeofencePostion, which moves the
 * marker and circle, recentres the camera and starts reverse geocoding. The address that comes
 * back is stored in geoAddr and the bean. The seek bar sets the radius, the radius sets the zoom,
 * and a 12-second timer stops locating if no fix arrived.
 */
package lt.ixmelia.theold.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.AddOrUpdateGeofenceAsync;
import lt.ixmelia.theold.bean.GeofenceBean;
import lt.ixmelia.theold.db.Geofence;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;

/**
 * 電子围栏
 *
 */
public class GeofenceMapSetActivity extends MapActivity implements View.OnClickListener, Runnable , LocationSource {

    /**
     * Extra keys for the intent sent to GeofenceEditActivity and for the bean received in show
     * mode.
     */
    public static final String EXTRA_TYPE_GEOFENCE = "type_geofence";
    public static final String EXTRA_GEOFENCEBEAN = "geofence_bean";
    public static final String EXTRA_ADDR = "geo_addr";
    public static final String EXTRA_LNG = "geo_longitude";
    public static final String EXTRA_LAT = "geo_latitude";
    public static final String EXTRA_RADIUS = "geo_radius";
    /**
     * Screen modes. Show hides the editing controls and ignores map taps; add and update allow
     * moving the fence.
     */
    public static final int TYPE_GEOFENCE_UPDATE = 0;
    public static final int TYPE_GEOFENCE_ADD = 1;
    public static final int TYPE_GEOFENCE_SHOW = 2;
    /**
     * Result code from the edit screen that makes this screen close as well.
     */
    public static final int RESULT_CODE_EDIT_FINISH = 500;

    private static final int REQUEST_CODE_EDIT_GEOFENCE = 2;
    private static final int REQUEST_CODE_SEARCH_ADDR = 1;

    private LatLng geofencePosition;
    private Marker locMarker;
    private Circle geoCircle;
    /**
     * Starting radius in metres for the label and for every newly drawn circle.
     */
    private int DEFAULT_RADIUS = 500;
    private int geoType;
    /**
     * Zoom last sent to the camera. setAnimationCamera compares against it so radius changes
     * within one zoom bucket do not move the camera.
     */
    private float currZoom;
    protected boolean isEdit;
    /**
     * Holds the first successful fix; run() treats null as "location failed".
     */
    private Object aMapLocation;

    private int geoRadius = DEFAULT_RADIUS;
    private String geoAddr = "";
    private TextView mRadiusTv;
    private TextView mAddrTv;
    private Button mBtnSetGeofence;
    private LinearLayout mSearchTv;
    private SeekBar mSeekBarRadius;
    private GeofenceBean geofenceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_map_set);
        initToolBar();
        setAmap();
        initView();
        initIntent();
        // Only add mode needs the device position; show mode takes its position from the bean.
        if (geoType == TYPE_GEOFENCE_ADD) {
            initLocationManager();
        }
    }

    private void initIntent() {
        Intent i = getIntent();
        geoType = i.getIntExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_ADD);
        if (geoType == TYPE_GEOFENCE_SHOW) {
            // If the bean is absent, setViewValue draws nothing and the screen stays empty.
            geofenceBean = (GeofenceBean) i.getSerializableExtra(EXTRA_GEOFENCEBEAN);
            setUnEditable();
            setViewValue();
            getToolBarRightView().setText(R.string.edit);

        }

    }

    /**
     * The first tap switches show mode to update mode and reveals the editing controls. The second
     * tap uploads geofenceBean, which setGeofencePostion, changeGeoRadius and onRegeocodeSearch
     * have already changed in place.
     */
    private void onToolBarRightClick() {
        if (!isEdit) {
            isEdit = true;
            // Update mode lets map taps move the fence again and makes setGeofence pass the bean
            // rather than raw values.
            geoType = TYPE_GEOFENCE_UPDATE;
            setEditable();
            getToolBarRightView().setText(R.string.complete);
        } else {
            AddOrUpdateGeofenceAsync addOrUpdateGeofenceAsync = new AddOrUpdateGeofenceAsync(this, geofenceBean, Geofence.ACTION_UPDATE, (c, resultCode, body) -> {
                switch (resultCode) {
                    // -1 shows the network message, 200 returns to show mode, and any other code
                    // is formatted into the failure message.
                    case -1:
                        ToastUtil.show(this, R.string.check_network);
                        break;
                    case 200:
                        ToastUtil.show(this, R.string.updategeo_suc);
                        isEdit = false;
                        geoType = TYPE_GEOFENCE_SHOW;
                        setUnEditable();
                        getToolBarRightView().setText(R.string.edit);
                        break;
                    default:
                        ToastUtil.show(this, String.format(getString(R.string.updategeo_fail), resultCode));
                        break;
                }
            });
            addOrUpdateGeofenceAsync.execute();
        }
    }

    private void setViewValue() {

        if (geofenceBean != null) {
            addMarkerAndCircle(geofenceBean.getLatitude(), geofenceBean.getLongitude());
            // Called after addMarkerAndCircle, so the overlays exist and this call moves them and
            // fetches the address.
            setGeofencePostion(geofenceBean.getLatitude(), geofenceBean.getLongitude(), true);
            // Sets the bean's radius on the circle, which addMarkerAndCircle drew at
            // DEFAULT_RADIUS.
            changeGeoRadius(geofenceBean.getRadius());
        }
    }

    private void setUnEditable() {
        mSearchTv.setVisibility(View.GONE);
        mSeekBarRadius.setVisibility(View.GONE);
        mBtnSetGeofence.setText(R.string.show);
    }

    private void setEditable() {
        mSearchTv.setVisibility(View.VISIBLE);
        mSeekBarRadius.setVisibility(View.VISIBLE);
        mBtnSetGeofence.setText(R.string.edit);
        // Progress is radius minus 100, the inverse of the onProgressChanged mapping; for example,
        // a radius of 300 gives progress 200.
        mSeekBarRadius.setProgress(geofenceBean.getRadius()-100);
    }

    private void initToolBar() {
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.geofence);
        // Empty in add mode; initIntent puts the edit label here only in show mode.
        setToolBarRight("", this);

    }

    private void setAmap() {
        getAmap().getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * 开启定位图层，12秒后检查是否定位成功
     */
    private void initLocationManager() {
        // With this class as the location source and my-location enabled, the map calls activate,
        // which starts the location client.
        getAmap().setLocationSource(this);

        getAmap().getUiSettings().setMyLocationButtonEnabled(true);

        getAmap().setMyLocationEnabled(true);
        getAmap().setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // Posts this Runnable on the main thread; run() fires once after 12 seconds.
        handler.postDelayed(this, 12000);
    }

    private void initView() {
        mSearchTv = (LinearLayout) findViewById(R.id.search_ll);
        mSearchTv.setOnClickListener(this);
        mBtnSetGeofence = (Button) findViewById(R.id.btn_set_geofence);
        mBtnSetGeofence.setOnClickListener(this);

        mAddrTv = (TextView) findViewById(R.id.tv_addr);
        mRadiusTv = (TextView) findViewById(R.id.tv_radius);
        mRadiusTv.setText(String.format(getString(R.string.georadius), DEFAULT_RADIUS));
        mSeekBarRadius = (SeekBar) findViewById(R.id.seekBar_radius);
        mSeekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0 maps to 100 m, so the radius never goes below 100.
                changeGeoRadius(progress + 100);
            }
        });
    }


    @Override
    public void onLocationChanged(AMapLocation aLocation) {

        // Fixes are used only while activated (mListener is cleared by deactivate) and only when
        // the error code is 0.
        if (mListener != null && aLocation != null && aLocation.getErrorCode() == 0) {
            aMapLocation = aLocation;
            Log.wtf("onLocationChanged", "1." + aLocation.getAddress());
            Log.wtf("onLocationChanged", "2.");
            // The first fix draws the overlays; after that, setGeofencePostion only moves them.
            if (geoCircle == null || locMarker == null)
                addMarkerAndCircle(aLocation.getLatitude(), aLocation.getLongitude());
            setGeofencePostion(aLocation.getLatitude(), aLocation.getLongitude(), true);
        }
    }

    /**
     * Builds a draggable centred marker and a circle of DEFAULT_RADIUS at the point and keeps both
     * for later moves. It then requests the address of the point.
     */
    private void addMarkerAndCircle(double lat, double lng) {
        LatLng center = new LatLng(lat, lng);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(center);
        markerOption.anchor(0.5f, 0.5f);
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_blue));
        locMarker = getAmap().addMarker(markerOption);
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(center);
        circleOptions.radius(DEFAULT_RADIUS);
        circleOptions.strokeColor(getResources().getColor(R.color.crl_stoke));
        circleOptions.fillColor(getResources().getColor(R.color.crl_fill));
        circleOptions.strokeWidth(8);
        geoCircle = getAmap().addCircle(circleOptions);
        LatLonPoint cenPoint = new LatLonPoint(lat, lng);
        getAddrFromLatLngPoint(cenPoint);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // In show mode, taps are ignored so the saved fence cannot be moved.
        if (geoType != TYPE_GEOFENCE_SHOW) setGeofencePostion(latLng.latitude, latLng.longitude, true);
    }

    /**
     * Copies the new coordinates into the bean so an update upload carries them. When the overlays
     * are missing, addMarkerAndCircle already requests the address, so isGetAddress is cleared to
     * avoid a second request.
     */
    private void setGeofencePostion(Double geoLat, Double geoLng, boolean isGetAddress) {
        geofencePosition = new LatLng(geoLat, geoLng);
        if (geofenceBean != null) {
            geofenceBean.setLatitude(geoLat);
            geofenceBean.setLongitude(geoLng);
        }
        LogUtils.e("当前地理位置", geofencePosition.toString() + " ");
        if (geoCircle == null || locMarker == null) {
            addMarkerAndCircle(geoLat, geoLng);
            isGetAddress = false;
        } else {
            locMarker.setPosition(geofencePosition);
            geoCircle.setCenter(geofencePosition);
        }
        setAnimationCamera(true);
        if (isGetAddress)
            getAddrFromLatLngPoint(new LatLonPoint(geoLat, geoLng));
    }

    /**
     * Moves the camera when the zoom for the current radius differs from the last one, or always
     * when forced. For example, a radius change from 450 to 550 moves the zoom from 16.9 to 16.6
     * and the camera moves. A change from 510 to 590 stays at 16.6 and the camera does not move.
     */
    private void setAnimationCamera(boolean isChangeAddress) {
        float newZoom = getCameraZoom();
        if (currZoom != newZoom || isChangeAddress) {
            currZoom = newZoom;
            getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(geofencePosition, currZoom));
        }
    }

    private void changeGeoRadius(int radius) {
        geoRadius = radius;
        if (geofenceBean != null) {
            geofenceBean.setRadius(radius);
        }
        if (geoCircle != null) {
            geoCircle.setRadius(radius);
        }
        mRadiusTv.setText(String.format(getString(R.string.georadius), radius));
        setAnimationCamera(false);
    }

    /**
     * Integer division puts the radius into 100 m buckets. For example, 250 gives bucket 2 and
     * zoom 17.9. Radii below 100 or of 1100 and above fall through to 15.
     */
    private float getCameraZoom() {
        float zoomRate = 15f;
        switch (geoRadius / 100) {
            case 1:
                zoomRate = 18.8f;
                break;
            case 2:
                zoomRate = 17.9f;
                break;
            case 3:
                zoomRate = 17.35f;
                break;
            case 4:
                zoomRate = 16.9f;
                break;
            case 5:
                zoomRate = 16.6f;
                break;
            case 6:
                zoomRate = 16.3f;
                break;
            case 7:
                zoomRate = 16.0f;
                break;
            case 8:
                zoomRate = 15.8f;
                break;
            case 9:
                zoomRate = 15.45f;
                break;
            case 10:
                zoomRate = 15.2f;
                break;
        }
        return zoomRate;
    }

    @Override
    public void onRegeocodeSearch(RegeocodeResult result, int rCode) {
        LogUtils.e("逆地理编码回调", "逆地理编码回调");
        // A formatted address fills geoAddr, which setGeofence requires before it continues.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                geoAddr = result.getRegeocodeAddress().getFormatAddress();
                mAddrTv.setText(geoAddr);
                if (geofenceBean != null) {
                    geofenceBean.setGeofenceAddr(geoAddr);
                }
                System.out.println(geoAddr);
            } else {
                ToastUtil.show(GeofenceMapSetActivity.this, R.string.get_addr_fail);
            }
        } else if (rCode == 27) {
            ToastUtil.show(GeofenceMapSetActivity.this, R.string.check_network);
        } else if (rCode == 32) {
            ToastUtil.show(GeofenceMapSetActivity.this, R.string.get_addr_fail_error_key);
        } else {
            ToastUtil.show(GeofenceMapSetActivity.this, R.string.get_addr_fail_error_other);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.btn_set_geofence:
                setGeofence();
                break;
            case R.id.search_ll:
                searchAddr();
                break;
            case R.id.toolbar_right:
                onToolBarRightClick();
                break;
            default:
                break;
        }
    }

    private void setGeofence() {
        // geoAddr starts empty, so tapping before the first reverse geocoding answer only shows
        // the waiting message.
        if (geofencePosition == null || "".equals(geoAddr)) {
            ToastUtil.show(GeofenceMapSetActivity.this, R.string.waitting);
            return;
        }
        Intent it = new Intent(GeofenceMapSetActivity.this, GeofenceEditActivity.class);
        // Add mode sends raw values, which have no bean yet; show and update modes send the bean.
        switch (geoType) {
            case TYPE_GEOFENCE_ADD:
                it.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_ADD);
                it.putExtra(EXTRA_ADDR, geoAddr);
                it.putExtra(EXTRA_LAT, geofencePosition.latitude);
                it.putExtra(EXTRA_LNG, geofencePosition.longitude);
                it.putExtra(EXTRA_RADIUS, geoRadius);
                break;
            case TYPE_GEOFENCE_SHOW:
                it.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_SHOW);
                it.putExtra(EXTRA_GEOFENCEBEAN, geofenceBean);
                break;
            case TYPE_GEOFENCE_UPDATE:
                it.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_UPDATE);
                it.putExtra(EXTRA_GEOFENCEBEAN, geofenceBean);
                break;
        }
        // The edit screen's result is handled in onActivityResult.
        GeofenceMapSetActivity.this.startActivityForResult(it, REQUEST_CODE_EDIT_GEOFENCE);
    }

    private void searchAddr() {
        Intent it = new Intent(this, GeofencePoiSerachActivity.class);
        startActivityForResult(it, REQUEST_CODE_SEARCH_ADDR);

    }

    private Handler handler = new Handler();

    /**
     * Runs from the 12-second timer. If no successful fix has been stored by then, shows the
     * failure message and stops locating. A NullPointerException from the toast is swallowed, and
     * the finally block still stops location.
     */
    @Override
    public void run() {
        System.out.println("run:" + aMapLocation);
        if (aMapLocation == null) {
            try {
                ToastUtil.show(this, R.string.locfail);
            }catch (NullPointerException e){
            }finally {
                stopLocation();
            }
        }

    }

    /**
     * Only deactivates when activate has been called and not yet undone.
     */
    private void stopLocation(){
        if (mListener!=null){
            deactivate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen returns coordinates under "lat" and "lng" with RESULT_CANCELED. Its
        // back paths return RESULT_OK without data, and those fall through here unused.
        if (requestCode == REQUEST_CODE_SEARCH_ADDR) {
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    // Missing extras default to 0.
                    Double geoLat = data.getDoubleExtra("lat", 0);
                    Double geoLng = data.getDoubleExtra("lng", 0);
                    setGeofencePostion(geoLat, geoLng, true);
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_GEOFENCE) {
            // When the edit screen finishes with 500, this screen closes too, so the user returns
            // past both screens.
            if (resultCode == RESULT_CODE_EDIT_FINISH) {
                finish();
            }
        }
    }

    /**
     * Set only between activate and deactivate; onLocationChanged and stopLocation test it for
     * null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The client is built only once. A repeated activate while a client exists just replaces
        // the listener.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Nulling the client lets a later activate build a fresh one. A second call finds it null
        // and only clears the listener.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止定位并释放定位客户端
        deactivate();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks to the map's default handling.
        return false;
    }
}
