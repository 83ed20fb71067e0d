/*
 * Search screen for choosing a geofence address. Each change to the search text requests AMap
 * input tips and lists their names and districts. Tapping a row geocodes that tip's name within
 * its adcode. The first geocoded point is returned to the caller as "lat" and "lng" extras with
 * RESULT_CANCELED, and the screen closes. The back button and the back key return RESULT_OK with
 * no data.
 */
package lt.ixmelia.theold.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.adapter.GeofencePoiSearchAdapter;
import lt.ixmelia.theold.bean.PositonInfo;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;

/**
 * 电子围栏地址查詢
 *
 */

public class GeofencePoiSerachActivity extends Activity implements View.OnClickListener, TextWatcher, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
    private AutoCompleteTextView searchText;
    private ListView mListView;
    private ImageView mImageView;
    /**
     * Created once in onCreate with this class as the listener, so every getLatlon result arrives
     * in onGeocodeSearched.
     */
    private GeocodeSearch geocoderSearch;
    private TextView tv_show_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_poi_search);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        setUpSearch();
    }

    private void setUpSearch() {
        mImageView = (ImageView) findViewById(R.id.imageView2);
        mListView = (ListView) findViewById(R.id.listView1);
        searchText = (AutoCompleteTextView) findViewById(R.id.poiserach_keyWord);
        RelativeLayout rl_search_back = (RelativeLayout) findViewById(R.id.poiserach_back);
        tv_show_info = (TextView) findViewById(R.id.poiSearch_show_info);
        rl_search_back.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        // Registered after the views are found, because onTextChanged uses mImageView, mListView
        // and tv_show_info.
        searchText.addTextChangedListener(this);// 添加文本输入框监听事件
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poiserach_back:
                // RESULT_OK carries no coordinates, so the map screen ignores it.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.imageView2:
                // Clearing the text triggers onTextChanged's empty branch, which hides the list
                // and shows the input prompt.
                searchText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming makes whitespace-only text count as empty.
        String newText = s.toString().trim();
        if (newText.length() > 0) {
            mImageView.setVisibility(View.VISIBLE);
            findViewById(R.id.imageView2_word).setVisibility(View.VISIBLE);
            tv_show_info.setText(R.string.seraching);

        } else {
            mImageView.setVisibility(View.INVISIBLE);
            findViewById(R.id.imageView2_word).setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.GONE);
            tv_show_info.setText(R.string.input_search_addr);
        }
        // Inputtips类：输入提示查询类，Inputtips是提供输入提示和POI搜索的增强类
        // 当用户在搜索框上每输入一个字符，调用一次请求，返回相关提示数据
        Inputtips.InputtipsListener inputtipsListener = new Inputtips.InputtipsListener() {

            @Override
            public void onGetInputtips(final List<Tip> tipList, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
                    if (tipList.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        tv_show_info.setVisibility(View.GONE);
                    } else {
                        tv_show_info.setVisibility(View.VISIBLE);
                        tv_show_info.setText(R.string.no_serach_result);
                        mListView.setVisibility(View.GONE);
                    }
                    // The adapter is rebuilt from every successful reply.
                    List<PositonInfo> posList = new ArrayList<>();
                    for (int i = 0; i < tipList.size(); i++) {
                        PositonInfo pi = new PositonInfo(tipList.get(i).getName(), tipList.get(i).getDistrict());
                        posList.add(pi);
                    }
                    GeofencePoiSearchAdapter adatper = new GeofencePoiSearchAdapter(GeofencePoiSerachActivity.this, posList);
                    mListView.setAdapter(adatper);
                    adatper.notifyDataSetChanged();
                    // The click handler captures this tipList, so a row position points to the
                    // same tip the adapter shows.
                    mListView.setOnItemClickListener((parent, view, position, id) -> getLatlon(tipList.get(position).getName(), tipList.get(position).getAdcode()));
                }
            }
        };

        // 启动输入提示查询
        Inputtips inputTips = new Inputtips(GeofencePoiSerachActivity.this, inputtipsListener);
        try {
            // The request is sent for empty text too.
            inputTips.requestInputtips(newText, "");
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void getLatlon(final String name, String adCode) {
        GeocodeQuery query = new GeocodeQuery(name, adCode);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        LogUtils.e("", "onGeocodeSearched:" + rCode);
        // Non-success codes end here with no message. Only the first geocoded address is used.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                LatLonPoint point = address.getLatLonPoint();
                Intent it = new Intent();
                it.putExtra("lat", point.getLatitude());
                it.putExtra("lng", point.getLongitude());
                // RESULT_CANCELED is the code GeofenceMapSetActivity checks for when it reads the
                // coordinates.
                setResult(RESULT_CANCELED, it);
                finish();
            } else {
                ToastUtil.show(GeofencePoiSerachActivity.this, R.string.search_no_locinfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set after the default back handling has already started closing the
        // screen.
        super.onBackPressed();
        setResult(RESULT_OK);
    }
}
