/*
 * Base for the app's activities. It inflates a shared layout with a toolbar and overrides
 * setContentView so each subclass layout is added into that layout instead of replacing it.
 * Toolbar parts become visible only when a setter or setToolbarEditor configures them. It also
 * keeps one reusable progress dialog and a lazily created AMap GeocodeSearch; reverse-geocode
 * results close the dialog and go to the onRegeocodeSearch hook. Subclasses must call
 * super.onCreate before their own setContentView, because mBaselayout is found there.
 */
package lt.ixmelia.theold.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.utils.LogUtils;

public class BaseActivity extends PushCenterActivity implements GeocodeSearch.OnGeocodeSearchListener {

    private LinearLayout mBaselayout;
    private TextView toolBarLeft, toolBarCenter, toolBarRight;
    private RadioGroup toolBarRadioGroup;
    private RadioButton toolBarRadioBtnLeft, toolBarRadioBtnRight;
    private CheckBox toolBarCheckbox;
    private ImageView toolbarRightImg;
    public final static int DEFAULT_RES = 0;
    private GeocodeSearch geocoderSearch;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the framework version directly, because the override below adds to mBaselayout,
        // which is still null at this point.
        super.setContentView(R.layout.activity_base);
        BearApplication.getInstance().addActivity(this);
        mBaselayout = (LinearLayout) findViewById(R.id.base_layout);
        toolBarLeft = (TextView) findViewById(R.id.toolbar_left);
        toolBarCenter = (TextView) findViewById(R.id.toolbar_center);
        toolBarRight = (TextView) findViewById(R.id.toolbar_right);
        toolBarRadioGroup = (RadioGroup) findViewById(R.id.rb_group);
        toolBarRadioBtnLeft = (RadioButton) findViewById(R.id.rb_left);
        toolBarRadioBtnRight = (RadioButton) findViewById(R.id.rb_right);
        toolBarCheckbox = (CheckBox) findViewById(R.id.cb_allchoice);
        toolbarRightImg = (ImageView) findViewById(R.id.toolbar_right_img);

    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutResID, null);
        // Weight 1 with MATCH_PARENT lets the subclass view take the space left in the base layout
        // next to the toolbar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        v.setLayoutParams(params);
        mBaselayout.addView(v);
    }

    public void setToolBarLeft(int redId, View.OnClickListener listener) {
        // DEFAULT_RES (0) keeps the text from the layout; AddNewDeviceActivity passes 0 and only
        // sets the click listener.
        if (redId != DEFAULT_RES) {
            toolBarLeft.setText(redId);
        }
        toolBarLeft.setVisibility(View.VISIBLE);
        toolBarLeft.setOnClickListener(listener);
    }

    public void setToolbarRadioGroup(int redIdLeft, int redIdRight, View.OnClickListener listenerLeft, View.OnClickListener listenerRight) {
        toolBarRadioGroup.setVisibility(View.VISIBLE);
        toolBarRadioBtnLeft.setText(redIdLeft);
        toolBarRadioBtnRight.setText(redIdRight);
        toolBarRadioBtnLeft.setOnClickListener(listenerLeft);
        toolBarRadioBtnRight.setOnClickListener(listenerRight);
    }

    /**
     * 设置右边的全选按钮
     */
    public void setToolbarCheckBox(String text, boolean isAllCheck, View.OnClickListener clickListener) {
        toolBarCheckbox.setVisibility(View.VISIBLE);
        toolBarCheckbox.setText(text);
        toolBarCheckbox.setChecked(isAllCheck);
        toolBarCheckbox.setOnClickListener(clickListener);
    }

    /**
     * @param isEditor true表示进入编辑模式，false为返回完成
     */
    public void setToolbarEditor(boolean isEditor) {
        // Edit mode shows the select-all checkbox and hides the radio group and left button.
        // Leaving it reverses this and also unchecks the box.
        if (isEditor) {
            toolBarCheckbox.setVisibility(View.VISIBLE);
            toolBarRadioGroup.setVisibility(View.GONE);
            toolBarLeft.setVisibility(View.GONE);
        } else {
            toolBarCheckbox.setVisibility(View.GONE);
            toolBarCheckbox.setChecked(false);
            toolBarRadioGroup.setVisibility(View.VISIBLE);
            toolBarLeft.setVisibility(View.VISIBLE);
        }
    }

    public CheckBox getToolBarCheckbox() {
        return toolBarCheckbox;
    }

    public RadioButton getToolBarRadioBtnLeft() {
        return toolBarRadioBtnLeft;
    }

    public RadioButton getToolBarRadioBtnRight() {
        return toolBarRadioBtnRight;
    }

    public void setToolBarCenter(int redId) {
        toolBarCenter.setText(redId);
        toolBarCenter.setVisibility(View.VISIBLE);
    }

    public void setToolbarRightImg(int id, View.OnClickListener listener) {
        toolbarRightImg.setVisibility(View.VISIBLE);
        toolbarRightImg.setImageResource(id);
        toolbarRightImg.setOnClickListener(listener);
    }

    public ImageView getToolBarRightImg() {
        return toolbarRightImg;
    }

    public void setToolBarCenter(String str) {
        toolBarCenter.setText(str);
        toolBarCenter.setVisibility(View.VISIBLE);
    }

    public void setToolBarRight(int redId, View.OnClickListener listener) {
        toolBarRight.setText(redId);
        toolBarRight.setVisibility(View.VISIBLE);
        toolBarRight.setOnClickListener(listener);
    }

    public void setToolBarRight(String right, View.OnClickListener listener) {
        toolBarRight.setText(right);
        toolBarRight.setVisibility(View.VISIBLE);
        toolBarRight.setOnClickListener(listener);
    }

    public TextView getToolBarRightView() {
        return toolBarRight;
    }

    /**
     * One dialog is reused. Message and cancelability update on every call, and a dialog that is
     * already showing just changes its text in place. Exceptions from show(), such as when the
     * window is gone, are logged and ignored.
     */
    protected void showProgressDialog(int msgRedId, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(getString(msgRedId));
        try {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            LogUtils.e("activity no running");
        }
    }

    protected void dismissProgressDialog() {
        // Does nothing if no dialog was ever created or it is hidden, so callers may call it
        // unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public GeocodeSearch getGeocoderSearch() {
        if (geocoderSearch == null) {
            // 逆地理编码
            geocoderSearch = new GeocodeSearch(this);
        }
        // The listener is reattached on every call, so results always come back to this activity.
        geocoderSearch.setOnGeocodeSearchListener(this);
        return geocoderSearch;
    }

    public void getAddrFromLatLngPoint(LatLonPoint latPoint) {
        showProgressDialog(R.string.waitting, true);
        // Searches within 100 m using AMap coordinates. The dialog is cancellable, and
        // onRegeocodeSearched dismisses it when the result arrives.
        RegeocodeQuery query = new RegeocodeQuery(latPoint, 100, GeocodeSearch.AMAP);
        getGeocoderSearch().getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 反位置解析
     * */
    @Override
    @Deprecated
    public void onRegeocodeSearched(final RegeocodeResult regeocodeResult, final int rCode) {
        dismissProgressDialog();
        onRegeocodeSearch(regeocodeResult, rCode);
    }

    /**
     * No-op hook; subclasses override it to handle reverse-geocode results after the dialog is
     * dismissed.
     */
    public void onRegeocodeSearch(final RegeocodeResult regeocodeResult, final int rCode){}

}
