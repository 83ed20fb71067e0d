/*
 * Shows the status of the currently selected device (battery, last location with its address,
 * accuracy and source, notification text, watch mode, sleep schedule and clock format) and lets
 * the user change the mode and the clock format. onCreate binds the views once. onResume re-reads
 * the device and its last stored location every time, so edits made on other screens appear when
 * the user returns. Mode changes run SetDeviceModeAsyncTask, and clock-format changes first run
 * IsCMDLongConnTask, each with this activity as listener. The server path and the SMS path both
 * finish in the listener methods below, which update the shared Device object and the labels.
 * Addresses arrive through onRegeocodeSearch or updateMarker, and each one also writes the address
 * back through LocationUtils.
 */
package lt.ixmelia.theold.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.IsCMDLongConnTask;
import lt.ixmelia.theold.asynctask.SetDeviceModeAsyncTask;
import lt.ixmelia.theold.asynctask.SetDeviceTimeModeTask;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.dialog.BaseDialogNoTitle;
import lt.ixmelia.theold.dialog.BottomWindow;
import lt.ixmelia.theold.google.GeodecoderTask;
import lt.ixmelia.theold.google.Location;
import lt.ixmelia.theold.interf.OnCmdResultListener;
import lt.ixmelia.theold.interf.OnResultListener;
import lt.ixmelia.theold.netUtils.CMDLongConn;
import lt.ixmelia.theold.utils.LocationUtils;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.TelUtils;
import lt.ixmelia.theold.utils.TextSpanUtls;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.utils.Utils;

public class DeviceLocInfoActivity extends BaseActivity implements View.OnClickListener,
		OnResultListener, IsCMDLongConnTask.onTcpStateListener, OnCmdResultListener, GeodecoderTask.GeoResultListener {

	/**
	 * Put into the bundle of every SMS sent from here and checked in onSendSMSResult, so this
	 * screen reacts only to the SMS results it started. Its value equals TAG.
	 */
	private final static String SMS_CMD_TAG = DeviceLocInfoActivity.class
			.getSimpleName();
	private final static String TAG = DeviceLocInfoActivity.class.getSimpleName();
	private TextView mTvLastLoc;
	private TextView mTvLastLatLng;
	private TextView mTvLocAccuracy;
	private TextView mTvLastLocTime;

	// 当前显示的宝贝，就是我们选中的宝贝
	// 该界面会因为别人修改了宝贝信息，而需要及时刷新UI,保证数据的统一性以及实时性。
	// 所以在onResume中，重新取得宝贝的对象实例
	private String currrntID;
	/**
	 * Shared Device instance from the application. The callbacks below change it directly through
	 * its setters.
	 */
	private Device currentDevice;
	private ImageView mImgBatstate;
	private TextView mTvBatInfo;
	private TextView mTvBatPercentage;
	private TextView mTvGeofenceInfo;
	private TextView mTvNotifyMsg;
	private TextView mTvSportData;
	private TextView mTvDevMode;
	private TextView mTvDevSleepInfo;
	private TextView mTvDevTimeMode;
	private View bindDevAttr;
	private boolean isBindDev;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_loc_info);
		BearApplication.getInstance().addActivity(this);
		initToolBar();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so that device changes made elsewhere are
		// shown when the user comes back.
		initData();

	}

	private void initData() {
		currrntID = BearApplication.getInstance().getCurrentId();

		currentDevice = BearApplication.getInstance().getDevice(currrntID);

		isBindDev = SPUtils.getIsBindDev(this, currrntID);
		if(!isBindDev){
			bindDevAttr.setVisibility(View.GONE);
		}

		// 时间格式
		String timeFormat = currentDevice.getTimeFormat();
		// An empty value, or any value other than "12", shows the 24-hour label.
		if (TextUtils.isEmpty(timeFormat)) {
			mTvDevTimeMode.setText(R.string.hour_24);
		} else {
			if ("12".equals(timeFormat)) {
				mTvDevTimeMode.setText(R.string.hour_12);
			} else {
				mTvDevTimeMode.setText(R.string.hour_24);
			}
		}
		// 模式
		String cmd_mode = currentDevice.getCmd_mode();
		// Only "1" shows the thrift mode. Empty or any other value shows interactive, which
		// matches the "0"/"1" values sent by chooseDeviceMode.
		if (TextUtils.isEmpty(cmd_mode)) {
			mTvDevMode.setText(getString(R.string.dev_mode_interactive));
		} else {
			if ("1".equals(cmd_mode)) {
				mTvDevMode.setText(getString(R.string.dev_mode_thrift));
			} else {
				mTvDevMode.setText(getString(R.string.dev_mode_interactive));
			}
		}

		initSleepMessage();

		initLocBean();

	}

	// 用最后一笔定位数据初始化界面
	private void initLocBean() {
		// The last location may be null. In that case showLocBean returns early and the location
		// and battery views keep their current text.
		showLocBean(LocationUtils.getInstance().getLastLocation(currrntID));
	}

	// 显示最新一笔数据
	private void showLocBean(LocBean locBean) {
		if (locBean == null) {
			return;
		}

		int battery = locBean.getBattery();
		// The label starts as normal use. It becomes low power at 20% or below, and becomes
		// shutdown only if Utils.isDevShutdown also agrees for that timestamp. For example, 15%
		// shows low power unless the shutdown check passes, while 21% always stays normal.
		mTvBatPercentage.setText(battery + "%");
		mTvBatInfo.setText(R.string.normal_use);
		int batImgResource = Utils.getBatImgResource(battery, 1);
		mImgBatstate.setImageResource(batImgResource);
		if (battery <= 20) {
			mTvBatInfo.setText(R.string.low_power);
			if (Utils.isDevShutdown(battery, locBean.getTimestamp())) {
				mTvBatInfo.setText(R.string.shutdown);
			}
		}

		// 地址
		double latitude = locBean.getLatitude();
		double longitude = locBean.getLongitude();
		// Coordinates are used only when both are numbers. The text is joined as "lat ,lng", so
		// 31.2 and 121.5 become "31.2 ,121.5". The address label is not set here, only in the
		// geocoding callbacks below.
		if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
			LatLonPoint p = new LatLonPoint(latitude, longitude);
			getAddrFromLatLngPoint(p);
			String llTxt = latitude + " ," + longitude;
			mTvLastLatLng.setText(llTxt);
		}

		// 精度
		Log.e("yy", "getRange:" + locBean.getRange());
		// 定位方式 1：GPS；2：Wifi；4：基站；其他：混合定位
		int from = locBean.getFrom();
		// Hybrid is the fallback, so 3 and any value other than 1, 2 or 4 all show the hybrid
		// label.
		int locfrom = R.string.hybird_loc;
		switch (from) {
		case 1:
			locfrom = R.string.gps_loc;
			break;
		case 2:
			locfrom = R.string.wifi_loc;
			break;
		case 3:
			locfrom = R.string.hybird_loc;
			break;
		case 4:
			locfrom = R.string.cdma_loc;
			break;
		default:
			break;
		}
		mTvLocAccuracy.setText(String.format(getString(R.string.loc_accuracy_2), locBean.getRange(), getString(locfrom)));
		mTvLastLocTime.setText(Utils.currentTimeformat(locBean.getTimestamp()));
		mTvNotifyMsg.setText(Utils.notifications(this));

	}

	/**
	 * geocode的回调函数
	 */
	@Override
	public void onRegeocodeSearch(RegeocodeResult result, int rCode) {
		// On success with a complete address, the label is set and the address is saved for this
		// device. If any part is null, the label shows the failure text. For the other result
		// codes only a toast is shown and the label keeps its text.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String location = result.getRegeocodeAddress().getFormatAddress();
				mTvLastLoc.setText(location);
				//更新本地数据
				LocationUtils.getInstance().updateLocAddr(currrntID,location);
				System.out.println(location);
			} else {
				mTvLastLoc.setText(R.string.get_addr_fail);
				ToastUtil.show(this,R.string.get_addr_fail);
			}
		} else if (rCode == 27) {
			ToastUtil.show(this,R.string.check_network);
		} else if (rCode == 32) {
			ToastUtil.show(this,R.string.get_addr_fail_error_key);
		} else {
			ToastUtil.show(this,R.string.get_addr_fail_error_other);
		}
	}

	/**
	 * sleepTime is expected as four '-'-separated fields: type, start time, day, end time. Type 2
	 * shows "start-<day word>end", so "2-22:00-2-07:00" becomes "22:00-" + next_day + "07:00".
	 * Type 1 shows never, type 0 or an empty value shows the default, and any other type leaves
	 * the label unchanged.
	 */
	public void initSleepMessage() {
		String sleepTime = currentDevice.getSleepTime();
		LogUtils.e(TAG, "sleepTime:" + sleepTime);
		if (!TextUtils.isEmpty(sleepTime)) {
			String s[] = sleepTime.split("-");
			int type = Integer.parseInt(s[0]);
			String time = s[1];
			int day;
			try {
				// The day field may be a number or text. Text equal to the literal below maps to 1
				// (today), and any other text maps to 2. Numbers other than 1 or 2 give an empty
				// day word.
				day = Integer.parseInt(s[2]);
			} catch (Exception e) {
				if ("今日".equals(s[2])) {
					day = 1;
				} else {
					day = 2;
				}
			}
			String endTime = s[3];
			if (type == 2) {
				String weekString = "";
				if (day == 1) {
					weekString = getString(R.string.today);
				} else if (day == 2) {
					weekString = getString(R.string.next_day);
				}

				String time1 = time + "-" + weekString + endTime;
				// Highlights the day word inside the combined text.
				SpannableStringBuilder ss = TextSpanUtls.getSpanString(time1,
						weekString, 0, 10);
				mTvDevSleepInfo.setText(ss);

			} else if (type == 1) {
				// 永不
				mTvDevSleepInfo.setText(R.string.sleeptime_never);
			} else if (type == 0) {
				mTvDevSleepInfo.setText(R.string.sleeptime_default);
			}
		} else {
			// 默认
			mTvDevSleepInfo.setText(R.string.sleeptime_default);
		}
	}

	private void initView() {
		mTvBatInfo = (TextView) findViewById(R.id.bat_tv_info);
		mTvBatPercentage = (TextView) findViewById(R.id.bat_tv_percentage);
		mImgBatstate = (ImageView) findViewById(R.id.bat_img);

		mTvLastLoc = (TextView) findViewById(R.id.last_loc_info);
		mTvLastLatLng = (TextView) findViewById(R.id.lat_lng_info);
		mTvLocAccuracy = (TextView) findViewById(R.id.loc_accuracy_info);
		mTvLastLocTime = (TextView) findViewById(R.id.last_loc_tv_time);
		mTvGeofenceInfo = (TextView) findViewById(R.id.geofence_info_tv);
		mTvNotifyMsg = (TextView) findViewById(R.id.notify_msg_tv);
		mTvSportData = (TextView) findViewById(R.id.sport_data_tv);

		mTvDevMode = (TextView) findViewById(R.id.dev_mode_tv);
		mTvDevSleepInfo = (TextView) findViewById(R.id.dev_sleep_tv);
		mTvDevTimeMode = (TextView) findViewById(R.id.dev_time_mode_tv);

		// 安全区域
		findViewById(R.id.savezonelayout).setOnClickListener(this);
		// 短信
		findViewById(R.id.msglayout).setOnClickListener(this);
		// 运动数据
		findViewById(R.id.sportlayout).setOnClickListener(this);
		// 手表模式设置
		findViewById(R.id.devstatesetlayout).setOnClickListener(this);
		// 休眠设置
		findViewById(R.id.devsleeplayout).setOnClickListener(this);
		// 时间格式
		findViewById(R.id.devtimeformatlayout).setOnClickListener(this);
		// Hidden by initData when the device is not recorded as bound.
		bindDevAttr=findViewById(R.id.bind_dev_attr);
	}

	private void initToolBar() {
		// This activity is the toolbar's left listener, so its click reaches the toolbar_left case
		// in onClick and closes the screen.
		setToolBarLeft(0, this);
		setToolBarCenter(R.string.dev_info);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.toolbar_left:
			finish();

			break;

		case R.id.savezonelayout:
			startActivity(new Intent(this, GeofenceListActivity.class));
			break;
		case R.id.msglayout:
			startActivity(new Intent(this, LogsActivity.class));
			break;
		case R.id.sportlayout:
			startActivity(new Intent(this, PedometerActivity.class));
			break;
		case R.id.devstatesetlayout:
			chooseDeviceMode();
			break;
		case R.id.devsleeplayout:
			Intent toSleepModeInt = new Intent(this, SleepingModeActivity.class);
			startActivity(toSleepModeInt);
			break;
		case R.id.devtimeformatlayout:
			// 5：时间格式指令
			new IsCMDLongConnTask(this, currrntID, this).execute(CMDLongConn.CMD_TIMEFORMAT);
			break;

		default:
			break;
		}

	}

	/**
	 * Bottom popup anchored to the mode label. Each item sends its mode value ("0" interactive,
	 * "1" thrift) with this activity as listener, then closes the popup.
	 */
	private void chooseDeviceMode() {
		// 手表模式
		// 0.互动模式 1.自律模式
		final BottomWindow bottomWindow = new BottomWindow(this);

		bottomWindow.setOneItem(getString(R.string.dev_mode_interactive),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new SetDeviceModeAsyncTask(DeviceLocInfoActivity.this, currrntID, "0",
								DeviceLocInfoActivity.this).execute();
						bottomWindow.dismiss();
					}
				});
		bottomWindow.setTwoItem(getString(R.string.dev_mode_thrift),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new SetDeviceModeAsyncTask(DeviceLocInfoActivity.this, currrntID, "1",
								DeviceLocInfoActivity.this).execute();
						bottomWindow.dismiss();
					}
				});
		bottomWindow.show(mTvDevMode, Gravity.NO_GRAVITY);

	}

	// 设置手表模式回调
	@Override
	public void onResult(Context context, int resultCode, String mode) {
		// Result code 200 stores the mode on the shared Device and updates the label, -1 shows the
		// network prompt, and any other code shows the failure toast.
		setDeviceModeResult(resultCode, mode);
	}

	private void setDeviceModeResult(int resultCode, String mode) {
		if (resultCode == 200) {
			ToastUtil.show(this,R.string.set_dev_mode_suc);
			currentDevice.setCmd_mode(mode);
			if ("0".equals(mode)) {
				mTvDevMode.setText(R.string.dev_mode_interactive);
			} else if ("1".equals(mode)) {
				mTvDevMode.setText(R.string.dev_mode_thrift);
			}
		} else if (resultCode == -1) {
			ToastUtil.show(this,R.string.check_network);
		} else {
			ToastUtil.show(this,R.string.set_dev_mode_fail);
		}
	}

	// //////////////////////时间格式/////////////////////────

	// onCommandSendByServer
	@Override
	public void onCommandSendByServer(int cmd) {
		// Server path: the chosen "24" or "12" goes to SetDeviceTimeModeTask, and the outcome
		// arrives at onResultSuccess or onResultFailed.
		final BottomWindow bottomWindow = new BottomWindow(this);
		bottomWindow.setOneItem(getString(R.string.hour_24), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SetDeviceTimeModeTask(DeviceLocInfoActivity.this, currrntID, "24",
						DeviceLocInfoActivity.this).execute();
				bottomWindow.dismiss();
			}
		});
		bottomWindow.setTwoItem(getString(R.string.hour_12), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SetDeviceTimeModeTask(DeviceLocInfoActivity.this, currrntID, "12",
						DeviceLocInfoActivity.this).execute();
				bottomWindow.dismiss();
			}
		});
		bottomWindow.show(mTvDevTimeMode, Gravity.NO_GRAVITY);
	}

	// 短信指令 onCommandSendBySMS
	@Override
	public void onCommandSendBySMS(final int cmd) {

		// SMS path: the choice goes to a confirmation dialog, and the command id is kept so it can
		// be carried in the SMS bundle.
		final BottomWindow bottomWindow = new BottomWindow(this);
		bottomWindow.setOneItem(getString(R.string.hour_24), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSetTimeFormatBySMSDiglog("24", cmd);
				bottomWindow.dismiss();
			}
		});
		bottomWindow.setTwoItem(getString(R.string.hour_12), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSetTimeFormatBySMSDiglog("12", cmd);
				bottomWindow.dismiss();
			}
		});
		bottomWindow.show(mTvDevTimeMode, Gravity.NO_GRAVITY);
	}

	private void showSetTimeFormatBySMSDiglog(final String tf, final int cmd) {
		final BaseDialogNoTitle baseDialogNoTitle = new BaseDialogNoTitle(this);
		baseDialogNoTitle.setTitle(R.string.prompt);

		baseDialogNoTitle.setMessage(getString(R.string.cmd_will_send_by_sms));
		baseDialogNoTitle.setPositiveButton(v -> {
			// For example, choosing 12 hours builds "TIME_FORMAT:12".
			String msg = "TIME_FORMAT:" + tf;
			setTimeFormatBySms(msg, cmd, tf);
            baseDialogNoTitle.dismiss();
        });
	}

	// 发送短信时钟格式设定
	private void setTimeFormatBySms(String msg, int cmd, String tf) {
		// Needs the device SIM number stored for this id, otherwise nothing is sent. The bundle
		// carries cmd, tf and the tag, so onSendSMSResult can recognise the send and apply the
		// format.
		String deviceSimCode = SPUtils.getDeviceSimCode(this, currrntID);
		if (!TextUtils.isEmpty(deviceSimCode)) {
			Bundle bundle = new Bundle();
			bundle.putInt("cmd", cmd);
			bundle.putString("tf", tf);
			bundle.putString("tag", SMS_CMD_TAG);

			try {
				LogUtils.e("---sendSMSToWatch", "simCode: " + deviceSimCode
						+ "msg: " + msg);
				TelUtils.sendSMSToWatch(this, deviceSimCode, msg, bundle);
			} catch (IllegalArgumentException e) {

				// An IllegalArgumentException from sending is only printed. The sending toast
				// below is shown either way.
				e.printStackTrace();
			}

			ToastUtil.show(getBaseContext(),R.string.sending_command);

		} else {
			ToastUtil.show(this,R.string.send_fail_no_dev_phone);
		}
	}

	@Override
	public void onNetworkError() {
		ToastUtil.show(this,R.string.check_network);

	}

	@Override
	public void onResultNoMoney() {
		ToastUtil.show(this,R.string.nomoney);
	}

	@Override
	public void onResultSuccess(Object result) {
		// The result is cast to String and should be "12" or "24". Any other value is still stored
		// on the Device, but the label stays unchanged.
		String tf = (String) result;

		ToastUtil.show(this,R.string.set_dev_time_format_suc);
		currentDevice.setTimeFormat(tf);
		// 12 24
		if ("12".equals(tf)) {
			mTvDevTimeMode.setText(R.string.hour_12);
		} else if ("24".equals(tf)) {
			mTvDevTimeMode.setText(R.string.hour_24);
		}

	}

	@Override
	public void onResultFailed(int responeCode) {
		if (responeCode == -1) {
			onNetworkError();
		} else {
			ToastUtil.show(this,R.string.set_dev_time_format_fail);
		}
	}

	// 短信发送结果回调
	@Override
	public void onSendSMSResult(boolean result, String action, Bundle data) {

		// Ignores results without this screen's tag. The label changes only when the delivered
		// action arrives for the time-format command. A successful report for any other action
		// does nothing, and a false result for any action shows the failure toast.
		String tag = data.getString("tag");
		if (SMS_CMD_TAG.equals(tag)) {
			if (result) {
				int cmd = data.getInt("cmd");
				if (TelUtils.ACTION_SMS_DELIVERED.equals(action) && CMDLongConn.CMD_TIMEFORMAT == cmd) {
					String tf = data.getString("tf");
					ToastUtil.show(getBaseContext(),R.string.command_sent_suc);

					if ("12".equals(tf)) {
					mTvDevTimeMode.setText(R.string.hour_12);
					} else if ("24".equals(tf)) {
						mTvDevTimeMode.setText(R.string.hour_24);
					}

				}
			} else {
				ToastUtil.show(getBaseContext(),R.string.command_send_fail);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
  
	@Override
	public void updateMarker(Location mLocation) {
		// Address from the Google geocoder path. Like onRegeocodeSearch, it fills the label and
		// saves the address for the current id.
		String locAddr = mLocation.getAddress();
		mTvLastLoc.setText(locAddr);
		//更新本地数据
		LocationUtils.getInstance().updateLocAddr(currrntID,locAddr);
		System.out.println(locAddr);
	}

}
