/*
 * Shows a form for creating, editing or viewing one geofence of the current device, picked by a
 * mode read from the launching intent. The GeofenceBean is built or unpacked first; the name row,
 * enter and leave time rows and weekday buttons are then filled from it. Each dialog or day toggle
 * writes straight back into that same bean, so the bean always holds what the form shows. The OK
 * button sends the bean to the server through AddOrUpdateGeofenceAsync and, on HTTP 200, returns
 * RESULT_CODE_EDIT_FINISH to the caller and closes.
 */
package lt.ixmelia.theold.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.AddOrUpdateGeofenceAsync;
import lt.ixmelia.theold.bean.GeofenceBean;
import lt.ixmelia.theold.db.Geofence;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.utils.ValidDatesViewUtil;

public class GeofenceEditActivity extends BaseActivity implements
		View.OnClickListener {

	private View rlGeoName;
	private TextView geoName;

	private View rlGeoIntoTime;
	private TextView geoIntoTime;

	private View rlGeoOutTime;
	private TextView geoOutTime;

	private View rlGeoAvailableTime;
	private TextView geoAvailableTime;

	private BaseDialog baseDialog;
	private EditText mEtGeoNmae;
	private TimePicker mTimePicker;

	private GeofenceBean geofenceBean;

	/**
	 * Device id taken from the application at creation; used as the new geofence's device and for
	 * the local duplicate-name lookup.
	 */
	private String currentID;
	/**
	 * 0编辑-1新建-2查看
	 */
	private int geoType;

	/**
	 * Hidden in view mode, so only add and update modes can submit.
	 */
	private Button btnOk;

	/**
	 * Ordered Monday to Sunday; index i here matches avalidChoice[i], tvDays[i] and the index
	 * onClick passes to changeValidDays.
	 */
	private final int[] daysId = { R.id.tv_mon, R.id.tv_tue, R.id.tv_wed,
			R.id.tv_thu, R.id.tv_fri, R.id.tv_sat, R.id.tv_sun };

	/**
	 * Selected state of each weekday, Monday first; it drives the button look and is turned into
	 * the bean's work day value by getChoiceValidDays.
	 */
	private boolean[] avalidChoice = { false, false, false, false, false,
			false, false };
	private TextView[] tvDays = new TextView[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geofence_edit);
		currentID = BearApplication.getInstance().getCurrentId();
		initToolBar();
		// initIntent must run before initView, which reads geoType to hide OK and to decide
		// whether the day buttons get click listeners; setViewValue runs last because it writes
		// into those views.
		initIntent();
		initView();
		setViewValue();
	}

	private void initView() {
		rlGeoName = findViewById(R.id.rl_geoName);
		geoName = (TextView) findViewById(R.id.geofence_name);
		rlGeoIntoTime = findViewById(R.id.rl_into_geo_time);
		geoIntoTime = (TextView) findViewById(R.id.into_time);
		rlGeoOutTime = findViewById(R.id.rl_out_geo_time);
		geoOutTime = (TextView) findViewById(R.id.out_time);
		rlGeoAvailableTime = findViewById(R.id.rl_available_time);
		geoAvailableTime = (TextView) findViewById(R.id.avail_time);
		btnOk = (Button) findViewById(R.id.btn_ok);

		btnOk.setOnClickListener(this);
		rlGeoName.setOnClickListener(this);
		rlGeoIntoTime.setOnClickListener(this);
		rlGeoOutTime.setOnClickListener(this);
		rlGeoAvailableTime.setOnClickListener(this);

		if (geoType == GeofenceMapSetActivity.TYPE_GEOFENCE_SHOW) {
			btnOk.setVisibility(View.INVISIBLE);
		}
		initDays();
	}

	private void initDays() {
		int len = daysId.length;
		for (int i = 0; i < len; i++) {
			TextView day = (TextView) findViewById(daysId[i]);
			// 0-编辑，1-新建，2-查看
			if (geoType == GeofenceMapSetActivity.TYPE_GEOFENCE_ADD || geoType == GeofenceMapSetActivity.TYPE_GEOFENCE_UPDATE) {
				day.setOnClickListener(this);
			}
			tvDays[i] = day;
		}

	}

	private void initIntent() {
		Intent intent = getIntent();
		String geoAddr = intent.getStringExtra(GeofenceMapSetActivity.EXTRA_ADDR);
		// A missing mode extra falls back to view mode, the most restrictive one.
		geoType = intent.getIntExtra(GeofenceMapSetActivity.EXTRA_TYPE_GEOFENCE, GeofenceMapSetActivity.TYPE_GEOFENCE_SHOW);

		if (geoType == GeofenceMapSetActivity.TYPE_GEOFENCE_ADD) {
			// 新建
			double latitude = intent.getDoubleExtra(GeofenceMapSetActivity.EXTRA_LAT, 0.0);
			double longitude = intent.getDoubleExtra(GeofenceMapSetActivity.EXTRA_LNG, 0.0);
			// New fences get defaults: 500 radius if none was passed, 00:00 to 23:59, every day
			// (127), and safe level 6.
			int radius = intent.getIntExtra(GeofenceMapSetActivity.EXTRA_RADIUS, 500);
			geofenceBean = new GeofenceBean();
			geofenceBean.setGeofenceAddr(geoAddr);
			geofenceBean.setDevID(currentID);
			geofenceBean.setLatitude(latitude);
			geofenceBean.setLongitude(longitude);
			geofenceBean.setRadius(radius);
			geofenceBean.setEnterTime(0);
			geofenceBean.setLeaveTime(2359);
			geofenceBean.setWorkDay(127);
			geofenceBean.setSafeLevel(6);

		} else {
			// 编辑和查看
			geofenceBean = (GeofenceBean) intent
					.getSerializableExtra(GeofenceMapSetActivity.EXTRA_GEOFENCEBEAN);
		}
	}

	/**
	 * 设置显示文字
	 */
	private void setViewValue() {
		// With no bean nothing is filled in, and setValidDays is skipped as well, so the day
		// buttons keep their layout state.
		if (null == geofenceBean) {
			return;
		}
		if (geofenceBean.getGeofenceName() != null) {
			geoName.setText(geofenceBean.getGeofenceName());
		}

		// Times are stored as hour*100+minute and -1 means unset, so an unset time leaves the row
		// text alone.
		if (geofenceBean.getEnterTime() != -1) {
			geoIntoTime
					.setText(formatTime(geofenceBean.getEnterTime()));
		}

		if (geofenceBean.getLeaveTime() != -1) {
			geoOutTime
					.setText(formatTime(geofenceBean.getLeaveTime()));
		}

		// 返回bitmask 转为 monday,tursday 格式
		if (geofenceBean.getWorkDay() != -1) {
			int num = geofenceBean.getWorkDay();
			String days = ConvertUtil.num2day(this, num);

			// Selection is derived from the day-name text rather than the number; the labels below
			// then replace only the shown text, e.g. 96 is shown as weekend, 31 as weekday and 127
			// as daily.
			addValidDaysChoiceList(days);
			if (num == 127) {
				days = getString(R.string.daily);
			}
			if (num == 96) {
				days = getString(R.string.weekend);
			}
			if (num == 31) {
				days = getString(R.string.weekday);
			}
			if (num == 0) {
				days = getString(R.string.unchoice);
			}
			geoAvailableTime.setText(days);
		}
		setValidDays();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. setOnClickListener in initView makes the rows clickable, so view
		// mode has to switch them back off here.
		switch (geoType) {
		case GeofenceMapSetActivity.TYPE_GEOFENCE_SHOW:
			setUnEditable();
			break;
		case GeofenceMapSetActivity.TYPE_GEOFENCE_ADD:
			setEditable();
			break;
		case GeofenceMapSetActivity.TYPE_GEOFENCE_UPDATE:
			setEditable();
		}
	}

	/**
	 * 可编辑
	 */
	private void setEditable() {
		rlGeoName.setClickable(true);
		rlGeoIntoTime.setClickable(true);
		rlGeoOutTime.setClickable(true);
		rlGeoAvailableTime.setClickable(true);
	}

	/**
	 * 不可编辑
	 */
	private void setUnEditable() {
		rlGeoName.setClickable(false);
		rlGeoIntoTime.setClickable(false);
		rlGeoOutTime.setClickable(false);
		rlGeoAvailableTime.setClickable(false);
	}

	private void initToolBar() {
		setToolBarLeft(0, this);
		setToolBarCenter(R.string.geofence);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left:
			this.finish();
			break;
		case R.id.btn_ok:
			switch (geoType) {
			case GeofenceMapSetActivity.TYPE_GEOFENCE_SHOW:
				setResult(GeofenceMapSetActivity.RESULT_CODE_EDIT_FINISH);
				this.finish();
				break;
			case GeofenceMapSetActivity.TYPE_GEOFENCE_ADD:
				check(Geofence.ACTION_ADD);
				break;
			case GeofenceMapSetActivity.TYPE_GEOFENCE_UPDATE:
				// Updates go straight to the server without the empty or duplicate name check that
				// adding uses.
				updata();
				break;
			}
			break;
		case R.id.rl_geoName:
			setGeoName();
			break;
		case R.id.rl_into_geo_time:
			setIntoTime();
			break;
		case R.id.rl_out_geo_time:
			setOutTime();
			break;
		case R.id.rl_available_time:
			setAvailableTime(geoAvailableTime.getText()
					.toString());
			break;
		case R.id.tv_mon:
			changeValidDays(0);
			break;
		case R.id.tv_tue:
			changeValidDays(1);
			break;
		case R.id.tv_wed:
			changeValidDays(2);
			break;
		case R.id.tv_thu:
			changeValidDays(3);
			break;
		case R.id.tv_fri:
			changeValidDays(4);
			break;
		case R.id.tv_sat:
			changeValidDays(5);
			break;
		case R.id.tv_sun:
			changeValidDays(6);
			break;
		}
	}

	/**
	 * Flips one day's selected state and look, then rebuilds the summary, which also rewrites the
	 * bean's work day at once.
	 */
	private void changeValidDays(int day) {
		TextView daytv = tvDays[day];// 点击的星期
		if (avalidChoice[day]) {
			// 当前选中，则取消
			daytv.setBackgroundResource(R.drawable.bg_week_uncheck);
			daytv.setTextColor(getResources().getColor(R.color.grey));
			avalidChoice[day] = false;

		} else {
			// 当前未选中则选中
			daytv.setBackgroundResource(R.drawable.bg_week_check);
			daytv.setTextColor(getResources().getColor(
					R.color.base_color_press));
			avalidChoice[day] = true;
		}
		String text = getChoiceValidDays(geofenceBean);
		geoAvailableTime.setText(text);
	}

	/**
	 * Redraws all seven buttons from avalidChoice; call it whenever the array is replaced
	 * wholesale.
	 */
	private void setValidDays() {

		for (int i = 0, len = avalidChoice.length; i < len; i++) {
			TextView daytv = tvDays[i];
			if (avalidChoice[i]) {
				daytv.setBackgroundResource(R.drawable.bg_week_check);
				daytv.setTextColor(getResources().getColor(
						R.color.base_color_press));
			} else {
				daytv.setBackgroundResource(R.drawable.bg_week_uncheck);
				daytv.setTextColor(getResources().getColor(R.color.grey));
			}
		}
	}

	/**
	 * 获取选中的日期，保存到围栏对象，并返回显示文字
	 */
	private String getChoiceValidDays(GeofenceBean geofence) {
		// Names are appended Monday to Sunday, each followed by a comma, and the trailing comma is
		// cut before converting.
		StringBuffer sb = new StringBuffer();
		int weekDayNum = 0;
		int weekendNum = 0;
		// 拼接输入对象，保存星期几
		if (avalidChoice[0]) {
			sb.append(getString(R.string.monday));
			sb.append(",");
			weekDayNum++;
		}
		if (avalidChoice[1]) {
			sb.append(getString(R.string.tuesday));
			sb.append(",");
			weekDayNum++;
		}
		if (avalidChoice[2]) {
			sb.append(getString(R.string.wednesday));
			sb.append(",");
			weekDayNum++;
		}
		if (avalidChoice[3]) {
			sb.append(getString(R.string.thursday));
			sb.append(",");
			weekDayNum++;
		}
		if (avalidChoice[4]) {
			sb.append(getString(R.string.friday));
			sb.append(",");
			weekDayNum++;
		}
		if (avalidChoice[5]) {
			sb.append(getString(R.string.saturday));
			sb.append(",");
			weekendNum++;
		}

		if (avalidChoice[6]) {
			sb.append(getString(R.string.sunday));
			sb.append(",");
			weekendNum++;
		}
		String str = sb.toString();
		int len = str.length();
		if (len != 0) {
			str = str.substring(0, len - 1);
		}
		// The comma list is converted back to the stored number, so the bean changes as a side
		// effect of building display text.
		geofence.setWorkDay(ConvertUtil.day2num(getBaseContext(), str));

		// 添加显示字符串，如果周一二三四五，则显示工作日，周六日显示周末，七天都选中显示每日，都不选中显示不启用
		int weekdays = weekDayNum + weekendNum;
		String days = str;
		if (weekdays == 0) {
			days = getString(R.string.unchoice);
		} else if (weekdays == 7) {
			days = getString(R.string.daily);
		} else if (weekDayNum == 5 && weekendNum == 0) {
			days = getString(R.string.weekday);
		} else if (weekDayNum == 0 && weekendNum == 2) {
			days = getString(R.string.weekend);
		}
		return days;

	}

	/**
	 * Matches each localized day name as a substring of the text and only ever sets entries to
	 * true, so it relies on avalidChoice starting all false.
	 */
	private void addValidDaysChoiceList(String days) {
		if (days.contains(getString(R.string.monday))) {
			avalidChoice[0] = true;
		}
		if (days.contains(getString(R.string.tuesday))) {
			avalidChoice[1] = true;
		}
		if (days.contains(getString(R.string.wednesday))) {
			avalidChoice[2] = true;
		}
		if (days.contains(getString(R.string.thursday))) {
			avalidChoice[3] = true;
		}
		if (days.contains(getString(R.string.friday))) {
			avalidChoice[4] = true;
		}
		if (days.contains(getString(R.string.saturday))) {
			avalidChoice[5] = true;
		}
		if (days.contains(getString(R.string.sunday))) {
			avalidChoice[6] = true;
		}
		LogUtils.wtf("avalidChoice", "" + avalidChoice);
	}

	/**
	 * Blocks a missing name; a name already stored locally for this device asks for confirmation
	 * and proceeds only if the user continues.
	 */
	private void check(final int actionUpdate) {
		if (geofenceBean.getGeofenceName() == null) {
			ToastUtil.show(this, R.string.null_geoname);
			return;
		}
		if (isGeofenceNameExists(geofenceBean.getGeofenceName())) {
			baseDialog = new BaseDialog(this);
			baseDialog.setMessage(R.string.geofence_name_exists);
			baseDialog.setPositiveButton(getString(R.string.n_continue),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							baseDialog.dismiss();
							addOrUpdate(actionUpdate);
						}
					});
		} else {
			addOrUpdate(actionUpdate);
		}
	}

	private boolean isGeofenceNameExists(String geofenceName) {
		// Checks the local database, not the server, for a fence of the same name on this device.
		Geofence.Builder builder = new Geofence.Builder(this);
		Geofence geofence = builder.build();
		return geofence.isGeofenceNameExists(currentID, geofenceName);
	}

	private void addOrUpdate(int actionUpdate) {
		switch (actionUpdate) {
		case Geofence.ACTION_ADD:
			addToServer();
			break;
		case Geofence.ACTION_UPDATE:
			updata();
			break;
		}

	}

	/**
	 * 添加到服务器
	 */
	private void addToServer() {
		System.out.println("addToServer:" + geofenceBean.toString());

		// Result codes: -1 is treated as a network failure, 200 as success, and any other code is
		// put into the failure message.
		new AddOrUpdateGeofenceAsync(this, geofenceBean, Geofence.ACTION_ADD, (context, resultCode, body) -> {
			switch (resultCode) {
			case -1:
				ToastUtil.show(GeofenceEditActivity.this,
						R.string.check_network);
				break;
			case 200:
				ToastUtil.show(GeofenceEditActivity.this,
						R.string.addgeo_suc);
				// Setting the result before finish lets the caller see that the fence was saved.
				setResult(GeofenceMapSetActivity.RESULT_CODE_EDIT_FINISH);
				finish();
				break;
			default:
				ToastUtil.show(
						GeofenceEditActivity.this,
						String.format(getString(R.string.addgeo_fail),
								resultCode));
				break;
			}
		}).execute();
	}

	/**
	 * 更新服务器
	 */
	private void updata() {

		System.out.println("updata:" + geofenceBean.toString());

		new AddOrUpdateGeofenceAsync(this, geofenceBean, Geofence.ACTION_UPDATE,
				(context, resultCode, body) -> {
					switch (resultCode) {
					case -1:
						ToastUtil.show(GeofenceEditActivity.this,
								R.string.check_network);
						break;
					case 200:
						ToastUtil.show(GeofenceEditActivity.this,
								R.string.updategeo_suc);
						setResult(GeofenceMapSetActivity.RESULT_CODE_EDIT_FINISH);
						finish();
						break;
					default:
						ToastUtil.show(
								GeofenceEditActivity.this,
								String.format(
										getString(R.string.updategeo_fail),
										resultCode));
						break;
					}
				}).execute();

	}

	/**
	 * 设置生效时间段
	 */
	private void setAvailableTime(String strTime) {
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.available_date);
		final ValidDatesViewUtil util = new ValidDatesViewUtil(this);
		dialog.setCustomView(util.getView());
		// The picker is seeded from the bean's current work day; on confirm its choice replaces
		// avalidChoice entirely.
		util.setChecked(geofenceBean.getWorkDay());
		dialog.setNegativeButton(null);
		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				avalidChoice = util.getValidDate();
				setValidDays();

				String text = getChoiceValidDays(geofenceBean);
				geoAvailableTime.setText(text);
				dialog.dismiss();
			}
		});
	}

	private void setOutTime() {
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.out_geofence_time);
		View view = initSetGeoTimeView();
		dialog.setCustomView(view);
		dialog.setNegativeButton(null);
		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mTimePicker always refers to the picker inflated last, which is the one in this
				// dialog, because each time dialog inflates a new one.
				int hour = mTimePicker.getCurrentHour();
				int minute = mTimePicker.getCurrentMinute();
				geoOutTime.setText(formatTime(hour, minute));
				// Example: 18:30 is stored as 1830.
				geofenceBean.setLeaveTime(hour * 100 + minute);
				dialog.dismiss();
			}
		});
	}

	private void setIntoTime() {
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.into_geofence_time);
		View view = initSetGeoTimeView();
		dialog.setCustomView(view);
		dialog.setNegativeButton(null);
		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int hour = mTimePicker.getCurrentHour();
				int minute = mTimePicker.getCurrentMinute();
				geoIntoTime.setText(formatTime(hour, minute));
				geofenceBean.setEnterTime(hour * 100 + minute);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shared by both time dialogs; it replaces the mTimePicker field on each call.
	 */
	private View initSetGeoTimeView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_timerpicker, null);
		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		mTimePicker.setIs24HourView(true);
		return view;
	}

	private String formatTime(int time) {
		// Integer division splits the stored value, e.g. 905 gives hour 9 and minute 5, shown as
		// 09:05.
		int hour = time / 100;
		int minute = time - hour * 100;
		return formatTime(hour, minute);
	}

	private String formatTime(int hour, int minute) {
		// Zero-pads each part to two digits.
		return (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":"
				+ (minute < 10 ? "0" + minute : String.valueOf(minute));
	}

	private void setGeoName() {
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.geoName);
		View view = initSetGeoNameView();
		dialog.setCustomView(view);
		dialog.setNegativeButton(null);
		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String geoName = mEtGeoNmae.getText().toString();
				// Returning without dismissing keeps the dialog open so the user can correct the
				// name.
				if ("".equals(geoName)) {
					ToastUtil.show(GeofenceEditActivity.this,
							R.string.geo_name_empty);
					return;
				}

				// Names longer than 10 characters are rejected.
				if (geoName.length() > 10) {
					ToastUtil.show(GeofenceEditActivity.this,
							R.string.geo_name_max_length);
					return;
				}
				geofenceBean.setGeofenceName(geoName);
				// Qualified because the local geoName string shadows the TextView field.
				GeofenceEditActivity.this.geoName.setText(geoName);
				dialog.dismiss();
			}
		});
	}

	private View initSetGeoNameView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_set_geofence_name, null);
		mEtGeoNmae = (EditText) view.findViewById(R.id.editText1);
		return view;
	}

}
