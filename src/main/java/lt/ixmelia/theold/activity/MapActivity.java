package lt.ixmelia.theold.activity;

import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import lt.ixmelia.theold.R;

/**
 * 高德地图页面的基类：布局里的 MapView(id map) 由这里管理生命周期，子类用 getAmap()
 */
public class MapActivity extends BaseActivity implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMapLocationListener {

    private MapView mapView;
    private AMap aMap;
    private Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because MapView.onCreate runs later, in setContentView, and needs the restored
        // state.
        savedState = savedInstanceState;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts used here must contain a MapView with id map.
        mapView = (MapView) findViewById(R.id.map);
        // MapView gets onCreate before getMap. The lifecycle methods below call into mapView, so
        // subclasses must call setContentView(int) in onCreate.
        mapView.onCreate(savedState);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
    }

    public AMap getAmap() {
        return aMap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * false leaves the click unconsumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * null: 使用默认信息窗
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
    }
}
