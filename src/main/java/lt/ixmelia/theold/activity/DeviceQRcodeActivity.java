/*
 * Shows the current device's QR code together with its name, id and, if stored, its SIM number.
 * onCreate binds the views and then reads the device once in initData. A QR string already stored
 * on the Device is turned into a bitmap by BarcodeImage. Otherwise DownLoadDeviceQrCodeTask
 * fetches the string, and its listener either renders it or clears the spinner on failure. The
 * progress bar stays visible until a bitmap is set or the input is empty.
 */
package lt.ixmelia.theold.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.DownLoadDeviceQrCodeTask;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.interf.OnStringResultListener;
import lt.ixmelia.theold.utils.BarcodeImage;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;

public class DeviceQRcodeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = DeviceQRcodeActivity.class.getSimpleName();
	private ImageView mImgQRcode;
	private TextView mTvFollowMsg;
	private TextView mTvPid;
	private TextView mTvSimCode;

	private String currentID;
	private Device currentDevice;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_qrcode);
		BearApplication.getInstance().addActivity(this);
		initToolBar();
		initView();
		initData();

	}

	private void initData() {
		currentID = BearApplication.getInstance().getCurrentId();
		currentDevice = BearApplication.getInstance().getDevice(currentID);

		mTvFollowMsg.setText(String.format(getString(R.string.follow_msg),
				BearApplication.getInstance().getDeviceName(currentID)));
		mTvPid.setText(String.format(getString(R.string.device_id), currentID));
		String devicePhone = SPUtils.getDeviceSimCode(DeviceQRcodeActivity.this, currentID);
		LogUtils.e(TAG, currentID + " devicePhone：" + devicePhone);
		// The SIM line is filled only when a number is stored. Otherwise it keeps the layout's
		// text.
		if (!TextUtils.isEmpty(devicePhone)) {
			mTvSimCode.setText(String.format(getString(R.string.device_phone), devicePhone));
		}

		String qrCodeUrl = currentDevice.getQr_code();
		if (!TextUtils.isEmpty(qrCodeUrl)) {
			setQRImg(qrCodeUrl);
		} else {
			// 网络下载二维码
			downloadQRcode();
		}

	}

	/**
	 * Empty input only hides the spinner. If BarcodeImage returns null, both the image and the
	 * spinner stay as they were.
	 */
	private void setQRImg(String qrCodeUrl) {
		if (!TextUtils.isEmpty(qrCodeUrl)) {
			Bitmap mImg = BarcodeImage.bitmap(this, qrCodeUrl);
			if (null != mImg) {
				mProgressBar.setVisibility(View.GONE);
				mImgQRcode.setImageBitmap(mImg);
			}
		} else {
			mProgressBar.setVisibility(View.GONE);
		}

	}

	private void downloadQRcode() {
		new DownLoadDeviceQrCodeTask(this, currentID, new OnStringResultListener() {
			@Override
			public void onResultSuccess(String qrCodeUrlString) {
				setQRImg(qrCodeUrlString);
			}

			@Override
			public void onResultFail(int code) {
				ToastUtil.show(DeviceQRcodeActivity.this, R.string.get_qrcode_fail);
				// Passing null makes setQRImg hide the spinner.
				setQRImg(null);
			}
		}).execute();
	}

	private void initView() {
		mImgQRcode = (ImageView) findViewById(R.id.barcode_image);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mTvFollowMsg = (TextView) findViewById(R.id.tv_follow_msg);
		mTvPid = (TextView) findViewById(R.id.tv_pid);
		mTvSimCode = (TextView) findViewById(R.id.tv_sim_code);

	}

	private void initToolBar() {
		// This activity is the toolbar's left listener. onClick handles only that button, which
		// closes the screen.
		setToolBarLeft(0, this);
		setToolBarCenter(R.string.my_qrcode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_left:
				finish();
				break;
		}

	}

}
