/*
 * Heart-rate monitoring settings screen for the current device: on creation it loads the locally
 * stored settings, reconciles them with the values on the cached Device record, and shows them as
 * the switch state plus text rows. Tapping a row opens a picker dialog whose choice is written
 * back as display text, and the set button parses those texts back into an HbSetBean and uploads
 * it with UpHbsetTask. When the upload reports success through result, the same values are copied
 * onto the Device and pushed on by DeviceInfoTask, whose outcome arrives in onResultSuccess or
 * onResultFail. Turning the switch off while the stored setting is on uploads a fixed default bean
 * instead.
 */
package lt.ixmelia.theold.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.DeviceInfoTask;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.HbSetBean;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.runnable.UpHbsetTask;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.view.PickerView;
import lt.ixmelia.theold.view.ShSwitchView;

public class RealHbSettingActivity extends BaseActivity implements
        ShSwitchView.OnSwitchStateChangeListener, View.OnClickListener, UpHbsetTask.HbSetCallBack, OnSyncServerResultListenner {

    /**
     * Current selections of the time and alarm pickers. Each picker listener overwrites them and
     * the confirm button reads them, so every dialog writes its preset here too; otherwise an
     * untouched confirm would show whatever an earlier dialog left behind.
     */
    private String hour = "";
    private String min = "";
    private String alarm = "";
    /**
     * Message code that makes the handler upload the closed default settings.
     */
    private static final int HRCLOSE = -10;

    private RelativeLayout rlFreq, rlStartTime, rlStopTime, rlAlarmUp,
            rlAlarmDown;
    private TextView tvFreqKey, tvFreqValue, tvStartTimeKey, tvStartTimeValue,
            tvStopTimeKey, tvStopTimeValue, tvAlarmUpKey, tvAlarmUpValue,
            tvAlarmDownKey, tvAlarmDownValue;
    private ShSwitchView shSwitchToggle;
    private Button btnSet;
    private View hbsetmore;

    private ProgressDialog dialog;
    private ProgressDialog tongbudialog;

    /**
     * Current selection of the frequency picker, shared between its listener and confirm button
     * the same way as hour, min and alarm.
     */
    private String freq = "";

    private Device devInfo;

    /**
     * Set only by launch and only null-checked here: both upload paths refuse to start and show an
     * error toast while it is null, so opening this screen any other way blocks uploads.
     */
    private static RealHbActivity activity;

    /**
     * Must be called from a RealHbActivity, because the cast throws ClassCastException for any
     * other AppCompatActivity.
     */
    public static void launch(AppCompatActivity activity) {
        RealHbSettingActivity.activity = (RealHbActivity) activity;
        Intent intent = new Intent(activity, RealHbSettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Static id of the current device, refreshed in each onCreate and passed to SPUtils and to
     * both upload tasks.
     */
    private static String devid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_hb_setting);
        // Without a cached Device there is nothing to reconcile against, so the screen closes
        // after a toast before any view is bound.
        devid = BearApplication.getInstance().getCurrentId();
        devInfo = BearApplication.getInstance().getDevice(devid);
        if (devInfo == null) {
            finish();
            ToastUtil.show(getApplicationContext(), "设备信息下载中，请稍后");
            finish();
            return;
        }
        // Title bar first, then initView, which ends by calling initData, so every view field is
        // bound before data is written into it.
        initTitleBar();
        initView();
    }

    private void initData() {
        // Stored settings for this device; the stored switch state decides both the switch and
        // whether the detail rows are visible.
        HbSetBean hbSetData = SPUtils.getHbSetData(this, devid);
        Log.wtf("initData", "hbSetData =" + hbSetData.toString());
        // Runs before anything is displayed, so the screen shows device values wherever the device
        // has them.
        checkdata(hbSetData);
        if (hbSetData.isIsopen()) {
            shSwitchToggle.setOn(true);
            hbsetmore.setVisibility(View.VISIBLE);
        } else {
            shSwitchToggle.setOn(false);
            hbsetmore.setVisibility(View.GONE);
        }

        String frequency = hbSetData.getRate();
        // The "s" and "次/分" suffixes added here are removed again by the splits in onClick when
        // the set button is pressed.
        tvFreqValue.setText(frequency + "s");
        String starttime = hbSetData.getMb();
        // Stored times are four digits with no separator, so a colon goes in after index 2: "0600"
        // becomes "06:00". onClick reverses this by splitting on the colon.
        StringBuilder sb = new StringBuilder(starttime);
        sb.insert(2, ":");
        tvStartTimeValue.setText(sb.toString());
        String stoptime = hbSetData.getMe();
        StringBuilder sb2 = new StringBuilder(stoptime);
        sb2.insert(2, ":");
        tvStopTimeValue.setText(sb2.toString());
        String alarmup = hbSetData.getExh();
        tvAlarmUpValue.setText(alarmup + "次/分");
        String alarmdown = hbSetData.getExl();
        tvAlarmDownValue.setText(alarmdown + "次/分");
    }

    /**
     * Device values win over stored ones. For the switch, hr_swt "1" forces on, "0" forces off and
     * null forces off; any other text keeps the stored state. A save is flagged when the switch
     * changes, and also whenever hr_swt is null, even if it was already off.
     */
    private void checkdata(HbSetBean hbSetData) {
        boolean isNeedToSave = false;
        String hs_swtCan = devInfo.getHr_swt();
        Log.wtf("checkdata", "devInfo = " + devInfo.toString());
        if (hbSetData.isIsopen()) {
            if (hs_swtCan != null) {
                if (hs_swtCan.equals("1")) {
                    hbSetData.setIsopen(true);
                } else if (hs_swtCan.equals("0")) {
                    hbSetData.setIsopen(false);
                    isNeedToSave = true;
                }
            } else {
                hbSetData.setIsopen(false);
                isNeedToSave = true;
            }
        } else {
            if (hs_swtCan != null) {
                if (hs_swtCan.equals("1")) {
                    hbSetData.setIsopen(true);
                    isNeedToSave = true;
                } else if (hs_swtCan.equals("0")) {
                    hbSetData.setIsopen(false);
                }
            } else {
                hbSetData.setIsopen(false);
                isNeedToSave = true;
            }
        }
        // Each remaining field is copied from the device only when the device value is non-null
        // and differs, so null device fields keep the stored value.
        String rateCan = devInfo.getHr_rate();
        if (rateCan != null && !rateCan.equals(hbSetData.getRate())) {
            hbSetData.setRate(rateCan);
            isNeedToSave = true;
        }
        String mbCan = devInfo.getHr_mb();
        if (mbCan != null && !mbCan.equals(hbSetData.getMb())) {
            hbSetData.setMb(mbCan);
            isNeedToSave = true;
        }
        String meCan = devInfo.getHr_me();
        if (meCan != null && !meCan.equals(hbSetData.getMe())) {
            hbSetData.setMe(meCan);
            isNeedToSave = true;
        }
        String exhCan = devInfo.getHr_exh();
        if (exhCan != null && !exhCan.equals(hbSetData.getExh())) {
            hbSetData.setExh(exhCan);
            isNeedToSave = true;
        }
        String exlCan = devInfo.getHr_exl();
        if (exlCan != null && !exlCan.equals(hbSetData.getExl())) {
            hbSetData.setExl(exlCan);
            isNeedToSave = true;
        }
        // Writes back once, with all six values, only if at least one check above flagged a
        // change.
        if (isNeedToSave) {
            SPUtils.setHbSetData(this, devid, hbSetData.isIsopen(), hbSetData.getRate(), hbSetData.getMb(), hbSetData.getMe(), hbSetData.getExh(), hbSetData.getExl());
        }
    }

    private void initTitleBar() {
        setToolBarLeft(0, v -> finish());
        setToolBarCenter("心率设置");
    }

    private void initView() {
        rlFreq = (RelativeLayout) findViewById(R.id.rl_freq);
        hbsetmore = findViewById(R.id.hbsetmore);
        rlStartTime = (RelativeLayout) findViewById(R.id.rl_start_time);
        rlStopTime = (RelativeLayout) findViewById(R.id.rl_stop_time);
        rlAlarmUp = (RelativeLayout) findViewById(R.id.rl_alarm_up);
        rlAlarmDown = (RelativeLayout) findViewById(R.id.rl_alarm_down);
        shSwitchToggle = (ShSwitchView) findViewById(R.id.sv_toggle);
        tvFreqKey = (TextView) findViewById(R.id.tv_frequency_key);
        tvFreqValue = (TextView) findViewById(R.id.tv_frequency_value);
        tvStartTimeKey = (TextView) findViewById(R.id.tv_start_time_key);
        tvStartTimeValue = (TextView) findViewById(R.id.tv_start_time_value);
        tvStopTimeKey = (TextView) findViewById(R.id.tv_stop_time_key);
        tvStopTimeValue = (TextView) findViewById(R.id.tv_stop_time_value);
        tvAlarmUpKey = (TextView) findViewById(R.id.tv_alarm_up_key);
        tvAlarmUpValue = (TextView) findViewById(R.id.tv_alarm_up_value);
        tvAlarmDownKey = (TextView) findViewById(R.id.tv_alarm_down_key);
        tvAlarmDownValue = (TextView) findViewById(R.id.tv_alarm_down_value);
        btnSet = (Button) findViewById(R.id.btn_set);
        btnSet.setOnClickListener(this);
        rlFreq.setOnClickListener(this);
        rlStartTime.setOnClickListener(this);
        rlStopTime.setOnClickListener(this);
        rlAlarmUp.setOnClickListener(this);
        rlAlarmDown.setOnClickListener(this);
        shSwitchToggle.setOnSwitchStateChangeListener(this);
        initData();
    }

    /**
     * Runs on the main looper. HRCLOSE builds a bean that is switched off, with rate "5", window
     * 0600 to 2200 and limits 160 and 40. It uploads that bean through the same dialog and
     * setUpTask path as the set button.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == HRCLOSE) {
                HbSetBean hsSet = new HbSetBean(false, "5", "0600", "2200", "160", "40");
                if (activity != null) {
                    dialog = ProgressDialog.show(RealHbSettingActivity.this, "上传信息", "正在上传，请等待", true, false);
                    setUpTask(hsSet, devid, dialog);
                } else {
                    ToastUtil.show(getApplicationContext(), "数据异常，请重启app");
                }
            }
        }
    };

    // 打开或者关闭sv的监听事件
    @Override
    public void onSwitchStateChange(boolean isOn) {
        // Key and value texts turn dark when on and grey when off, and every row plus the set
        // button is enabled only while the switch is on.
        tvFreqKey.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);
        tvFreqValue.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);
        tvStartTimeKey.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);
        tvStartTimeValue.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);
        tvStopTimeKey.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);
        tvStopTimeValue.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);
        tvAlarmUpKey.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);
        tvAlarmUpValue.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);
        tvAlarmDownKey.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);
        tvAlarmDownValue.setTextColor(isOn ? 0xff09111F
                : 0xffA0A0A0);

        rlFreq.setEnabled(isOn);
        rlStartTime.setEnabled(isOn);
        rlStopTime.setEnabled(isOn);
        rlAlarmUp.setEnabled(isOn);
        rlAlarmDown.setEnabled(isOn);
        btnSet.setEnabled(isOn);

        if (isOn) {
            hbsetmore.setVisibility(View.VISIBLE);
        } else {
            hbsetmore.setVisibility(View.GONE);
            // Only a stored "on" triggers the default upload; turning off a switch whose stored
            // state is already off just hides the rows.
            if (SPUtils.getHbSetData(this, devid).isIsopen()) {
                handler.sendEmptyMessage(HRCLOSE);
            }
        }
    }

    // 按键事件
    @Override
    public void onClick(View v) {
        // Row taps open the matching picker, with the boolean choosing start or stop time and
        // upper or lower alarm. The set button collects the current texts into a bean and uploads
        // it.
        switch (v.getId()) {
            case R.id.rl_freq:
                buildfreqDialog();
                break;
            case R.id.rl_start_time:
                buildTimeDialog(true);
                break;
            case R.id.rl_stop_time:
                buildTimeDialog(false);
                break;
            case R.id.rl_alarm_up:
                buildAlarmDialog(true);
                break;
            case R.id.rl_alarm_down:
                buildAlarmDialog(false);
                break;
            case R.id.btn_set:
                // Each text is cut back to its raw value: "21s" split on "s" gives "21"; "06:00"
                // gives "06" and "00", joined to "0600"; "160次/分" gives "160". A time text without
                // a colon makes the [1] index throw ArrayIndexOutOfBoundsException.
                String fre = tvFreqValue.getText().toString();
                String frepick[] = fre.split("s");
                String freup = frepick[0];
                String sta = tvStartTimeValue.getText().toString();
                String startpick[] = sta.split(":");
                String starttime = startpick[0] + startpick[1];
                String sto = tvStopTimeValue.getText().toString();
                String stoppick[] = sto.split(":");
                String stoptime = stoppick[0] + stoppick[1];
                String ups = tvAlarmUpValue.getText().toString();
                String upalarm[] = ups.split("次/分");
                String uppalarm = upalarm[0];

                String downs = tvAlarmDownValue.getText().toString();
                String alarmdown[] = downs.split("次/分");
                String downalarm = alarmdown[0];
                boolean isOn = shSwitchToggle.isOn();
                HbSetBean hsSet = new HbSetBean(isOn, freup, starttime, stoptime, uppalarm, downalarm);

                // The progress dialog cannot be cancelled by the user and is dismissed in result.
                if (activity != null) {
                    dialog = ProgressDialog.show(RealHbSettingActivity.this, "上传信息", "正在上传，请等待", true, false);
                    setUpTask(hsSet, devid, dialog);
                } else {
                    ToastUtil.show(getApplicationContext(), "数据异常，请重启app");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picker values run from "00" to "120", which is 121 entries. The preset index is 121 - 100 =
     * 21, so "21" is selected and stored in freq before any scroll.
     */
    private void buildfreqDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View setFrameMonitor = getLayoutInflater().inflate(
                R.layout.dialog_sethb2, null);
        PickerView pickerv_hour = (PickerView) setFrameMonitor.findViewById(R.id.hour_pv);
        ArrayList<String> freqs = new ArrayList<String>();
        for (int i = 0; i <= 120; i++) {
            freqs.add(i < 10 ? "0" + i : "" + i);
        }
        pickerv_hour.setData(freqs);
        pickerv_hour.setSelected(freqs.size() - 100);
        freq = freqs.get(freqs.size() - 100);
        pickerv_hour.setOnSelectListener(text -> freq = text);
        builder.setView(setFrameMonitor)
                .setNegativeButton("确定", (dialog, which) -> {
                    tvFreqValue.setText(freq);
                    dialog.dismiss();
                }).setPositiveButton("取消", (dialog, which) ->
                        dialog.dismiss()).create().show();
    }

    private void buildAlarmDialog(final boolean isAlarmUp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View setFrameMonitor = getLayoutInflater().inflate(
                R.layout.dialog_sethb3, null);
        PickerView pickerv_hour = (PickerView) setFrameMonitor.findViewById(R.id.hour_pv);
        ArrayList<String> alarms = new ArrayList<String>();

        // The upper-limit list runs 90 to 253 (164 entries) and the lower-limit list 0 to 90 (91
        // entries). Padding only touches values below 10, so only the lower list contains "00" to
        // "09".
        if (isAlarmUp) {
            for (int i = 90; i <= 253; i++) {
                alarms.add(i < 10 ? "0" + i : "" + i);
            }
        } else {
            for (int i = 0; i <= 90; i++) {
                alarms.add(i < 10 ? "0" + i : "" + i);
            }
        }
        pickerv_hour.setData(alarms);
        // Presets are counted from the end. For the upper limit the index is 164 - 95 = 69, giving
        // the value 159. For the lower limit it is 91 - 20 = 71, giving "71".
        if (isAlarmUp) {
            pickerv_hour.setSelected(alarms.size() - 95);
            alarm = alarms.get(alarms.size() - 95);
        } else {
            pickerv_hour.setSelected(alarms.size() - 20);
            alarm = alarms.get(alarms.size() - 20);
        }

        pickerv_hour.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                alarm = text;
            }
        });
        builder.setView(setFrameMonitor)
                .setNegativeButton("确定", (dialog, which) -> {
                    if (isAlarmUp) {
                        tvAlarmUpValue.setText(alarm + "次/分");
                    } else {
                        tvAlarmDownValue.setText(alarm + "次/分");
                    }
                    dialog.dismiss();
                }).setPositiveButton("取消", (dialog, which) ->
                        dialog.dismiss()).show();

    }

    // 选择测量时间的
    public void buildTimeDialog(final boolean isStartTime) {
        // Hours run "00" to "23" and minutes "00" to "59". The first loop fills both lists with
        // padded values up to 23, and the second adds 24 to 59, which need no padding. Because
        // both lists start at zero, index equals value, so the presets are 06:00 for start and
        // 22:00 for stop.
        final ArrayList<String> hours = new ArrayList<String>();
        ArrayList<String> minute = new ArrayList<String>();
        for (int i = 0; i <= 23; i++) {
            hours.add(i < 10 ? "0" + i : "" + i);
            minute.add(i < 10 ? "0" + i : "" + i);
        }
        for (int i = 24; i <= 59; i++) {
            minute.add("" + i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View setFrameMonitor = getLayoutInflater().inflate(
                R.layout.dialog_sethb, null);
        PickerView pickerv_hour = (PickerView) setFrameMonitor.findViewById(R.id.hour_pv);
        PickerView pickerv_minute = (PickerView) setFrameMonitor.findViewById(R.id.minute_pv);
        pickerv_hour.setData(hours);
        pickerv_minute.setData(minute);
        if (isStartTime) {
            pickerv_hour.setSelected(6);
            pickerv_minute.setSelected(0);
            hour = hours.get(6);
            min = minute.get(0);
        } else {
            pickerv_hour.setSelected(22);
            pickerv_minute.setSelected(0);
            hour = hours.get(22);
            min = minute.get(0);
        }

        pickerv_hour.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                hour = text;
            }

        });

        pickerv_minute.setOnSelectListener(text -> min = text);
        builder.setView(setFrameMonitor)
                .setNegativeButton("确定", (dialog, which) -> {
                    if (isStartTime) {
                        tvStartTimeValue.setText(hour + ":" + min);
                    } else {
                        tvStopTimeValue.setText(hour + ":" + min);
                    }
                    dialog.dismiss();
                }).setPositiveButton("取消", (dialog, which) ->
                        dialog.dismiss()).show();

    }

    /**
     * Stores the dialog in the field so result can dismiss it. UpHbsetTask reports back through
     * result on this activity.
     */
    public void setUpTask(final HbSetBean hsSet, final String devid, ProgressDialog dialog) {
        this.dialog = dialog;
        UpHbsetTask task = new UpHbsetTask(hsSet, devid, this);
        task.execute();
    }

    @Override
    public void result(boolean isUpSuccess, HbSetBean myhbset) {
        // The progress dialog closes whatever the outcome. On failure nothing else happens and the
        // cached Device stays unchanged.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isUpSuccess) {
            ToastUtil.show(this, "数据上传成功");
            // Copies the uploaded bean onto the cached Device, encoding the switch as "1" or "0",
            // the form checkdata reads, so the next opening agrees with what was sent. It then
            // shows a second progress dialog and runs DeviceInfoTask, with this activity as
            // listener and devid passed twice.
            if (myhbset.isIsopen()) {
                devInfo.setHr_swt("1");
            } else {
                devInfo.setHr_swt("0");
            }
            devInfo.setHr_rate(myhbset.getRate());
            devInfo.setHr_mb(myhbset.getMb());
            devInfo.setHr_me(myhbset.getMe());
            devInfo.setHr_exh(myhbset.getExh());
            devInfo.setHr_exl(myhbset.getExl());
            tongbudialog = ProgressDialog.show(this, "同步数据库", "正在同步，请等待", true, false);
            DeviceInfoTask deviceInfoTask = new DeviceInfoTask(this);
            deviceInfoTask.uploadDeviceData(devid, devid, devInfo, this).execute();
        }
    }

    @Override
    public void onResultSuccess(SynchronizedBean info) {
        // The toast appears only while the sync dialog is still showing, so a callback arriving
        // after dismissal stays silent.
        if (tongbudialog != null && tongbudialog.isShowing()) {
            tongbudialog.dismiss();
            ToastUtil.show(this, "数据上传成功");
        }
    }

    @Override
    public void onResultFail() {
        // Same guard as onResultSuccess, so a failure is reported at most once per sync dialog.
        if (tongbudialog != null && tongbudialog.isShowing()) {
            tongbudialog.dismiss();
            ToastUtil.show(this, "数据上传失败");
        }
    }

}
