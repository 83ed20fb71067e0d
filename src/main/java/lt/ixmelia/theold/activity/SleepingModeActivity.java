/*
 * Lets the user choose a sleep mode for the current device: a default schedule, no sleep mode, or
 * a custom bedtime and wake time picked on two pairs of number wheels. On open, the device's
 * stored sleep-time string ("mode-HH:mm-dayType-HH:mm-freq") is parsed into mode, times and a
 * today/next-day label, and the matching row is ticked. Saving sends a SetSleepModeAsyncTask whose
 * result comes back to this activity. On success the string is rebuilt, stored on the device,
 * pushed to the application and uploaded before the screen closes. The two time text views hold
 * the times that are validated, saved and compared against the stored ones.
 */
package lt.ixmelia.theold.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.DeviceInfoTask;
import lt.ixmelia.theold.asynctask.SetSleepModeAsyncTask;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.interf.OnSetSleepModeResultListener;
import lt.ixmelia.theold.utils.Config;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.view.MyNumberPicker;
import lt.ixmelia.theold.view.MyNumberPicker.OnScrollListener;
import lt.ixmelia.theold.view.MyNumberPicker.OnValueChangeListener;

/**
 * The activity is both the click listener for its rows and buttons and the result listener of
 * every save request, so all user actions and server outcomes end up in its own methods.
 */
public class SleepingModeActivity extends BaseActivity implements OnClickListener, OnSetSleepModeResultListener {

    /** 入睡小时，默认22点 */
    protected int InHour = 22;

    /** 入睡分钟 */
    protected int InMinute;

    /** 起床小时 */
    protected int OutHour;

    /** 起床分钟 */
    protected int OutMinute;

    /**
     * Id of the device being edited, read from the application in initData; it goes with every
     * save request and serves as both ids in the upload after success.
     */
    private String currentID;

    /**
     * Device whose sleep-time string is parsed on open and replaced after a successful save.
     */
    private Device currentDevice;

    private View iv_default, iv_never, iv_custom;

    private TextView tv_begin, tv_end, tv_tomorrow;

    private View layout_custom;

    private TextView tv_time_begin, tv_time_end;

    private Button sleeping_ok;

    private MyNumberPicker intime_hours, intime_minute;

    private MyNumberPicker outtime_hours, outtime_minute;

    /**
     * Labels for the minute wheels' eight positions 0 to 7. Even positions show 30 and odd ones
     * show 0, so a wheel can only yield 30 or 0 minutes.
     */
    private String displayedValues[] = { "30", "0", "30", "0", "30", "0", "30", "0" };

    private View layout_outtime, layout_intime;

    /**
     * Localized today or next-day label derived from the stored day type; shown next to the wake
     * time in custom mode.
     */
    private String sleeptimeDay;

    /**
     * Mode number from the first field of the stored string. whichMode and resetSleepMode redraw
     * from it, so it stays the last saved mode, not the row just tapped.
     */
    private int mode;

    /**
     * Times as stored, in "HH:mm"; the exit check compares the on-screen times with these to
     * detect unsaved edits.
     */
    private String intime, outtime;

    /**
     * Set only after a successful save, so the exit check can finish without prompting.
     */
    private boolean isSave;
    
    /**
     * Mode last passed to selectPosition, that is, the row currently ticked.
     */
    private int selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeping_mode);
        initTitleBar();
        initView();
        initWheelView();
        initData();
    }

    private void initView() {
        iv_default = findViewById(R.id.iv_default);
        iv_never = findViewById(R.id.iv_never);
        iv_custom = findViewById(R.id.iv_custom);

        tv_begin = (TextView) findViewById(R.id.tv_begin);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_tomorrow = (TextView) findViewById(R.id.tv_tomorrow);

        // The three mode rows, the OK button and the begin/end rows all route to onClick.
        findViewById(R.id.sleeping_default).setOnClickListener(this);
        findViewById(R.id.sleeping_never).setOnClickListener(this);
        findViewById(R.id.sleeping_custom).setOnClickListener(this);

        layout_custom = findViewById(R.id.layout_custom);

        tv_time_begin = (TextView) findViewById(R.id.tv_time_begin);
        tv_time_end = (TextView) findViewById(R.id.tv_time_end);

        sleeping_ok = (Button) findViewById(R.id.sleeping_ok);
        sleeping_ok.setOnClickListener(this);

        findViewById(R.id.sleeping_end).setOnClickListener(this);
        findViewById(R.id.sleeping_begin).setOnClickListener(this);

        layout_intime = findViewById(R.id.layout_intime);
        layout_outtime = findViewById(R.id.layout_outtime);
    }

    private void initTitleBar() {
        setToolBarLeft(0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                isChangeInfo();
            }
        });
        setToolBarCenter(R.string.sleeptime_setting);
    }

    private void initData() {
        // For example, "2-23:30-1-07:00-14400" gives mode 2, bedtime "23:30", day type 1 and wake
        // time "07:00".
        currentID = BearApplication.getInstance().getCurrentId();
        currentDevice = BearApplication.getInstance().getDevice(currentID);

        String sleepTime = currentDevice.getSleepTime();
        LogUtils.w("initData", "sleepTime =" + sleepTime);
        // With nothing stored, a fallback string with bedtime 22:00 and wake time 06:00 is parsed
        // instead.
        if (TextUtils.isEmpty(sleepTime)) {
            sleepTime = "0-22:00-2-06:00-0";
        }
        // Index 0 is the mode, 1 the bedtime, 2 the day type and 3 the wake time; index 4 is not
        // read here. A string with fewer than four dash-separated parts makes the indexing throw.
        String[] split = sleepTime.split("-");
        mode = Integer.parseInt(split[0]);
        intime = split[1];
        outtime = split[3];

        int dayType = 0;
        try {
            // The day type may be stored as a number or as the localized label. If parsing fails,
            // the label is compared instead. If neither matches, dayType stays 0 and sleeptimeDay
            // is not set.
            dayType = Integer.parseInt(split[2]);
        } catch (Exception e) {
            String today = getString(R.string.today);
            String nextDay = getString(R.string.next_day);
            if (today.equals(split[2])) {
                dayType = Config.SLEEP_MODE_TODAY;
            } else if (nextDay.equals(split[2])) {
                dayType = Config.SLEEP_MODE_NEXT_DAY;
            }
        }

        if (dayType == Config.SLEEP_MODE_TODAY) {
            sleeptimeDay = getString(R.string.today);
        } else if (dayType == Config.SLEEP_MODE_NEXT_DAY) {
            sleeptimeDay = getString(R.string.next_day);
        }

        whichMode();
    }

    private void whichMode() {
        selectPosition(mode);

        // Only custom mode copies the stored times into the fields and text views; other modes
        // leave the text views as the layout sets them.
        if (mode == Config.SLEEP_MODE_CUSTOM) {
            // Both times must be "HH:mm" with numeric parts, or parseInt throws.
            InHour = Integer.parseInt(intime.split(":")[0]);
            InMinute = Integer.parseInt(intime.split(":")[1]);

            this.OutHour = Integer.parseInt(outtime.split(":")[0]);
            this.OutMinute = Integer.parseInt(outtime.split(":")[1]);
            tv_time_begin.setText(intime);
            tv_time_end.setText(outtime);
            tv_tomorrow.setText(sleeptimeDay);
        }
    }

    /**
     * 如果此次修改了睡眠时间且未保存则有提示
     */
    private void isChangeInfo() {
        // Compares the times currently shown with the times loaded from the device.
        boolean b_check = tv_time_begin.getText().toString().equals(intime);
        boolean e_check = tv_time_end.getText().toString().equals(outtime);
        boolean isUnchanged = b_check && e_check;

        // Finishes when nothing changed, a save succeeded, or both stored times are null;
        // otherwise the user is asked whether to save.
        if (isUnchanged || isSave || intime == null && outtime == null) {
            finish();
        } else {
            showExistDilog();
        }
    }

    private void initWheelView() {
         // Hour wheels use their value directly as the hour, 0 to 23. Minute wheels range over
         // positions 0 to 7 and show the labels from displayedValues.
         intime_hours = (MyNumberPicker) findViewById(R.id.intime_hour_picker);
         intime_hours.setMinValue(0);
         intime_hours.setMaxValue(23);
         intime_minute = (MyNumberPicker) findViewById(R.id.intime_minute_picker);
         intime_minute.setMinValue(0);
         intime_minute.setMaxValue(7);
         intime_minute.setDisplayedValues(displayedValues);
        
         intime_hours.setOnScrollListener(new OnScrollListener() {
             @Override
             public void onScrollStateChange(MyNumberPicker view, int scrollState) {
                 // The time text is rewritten from the fields only when the scroll state is 0 or
                 // 4. JudgeTime reads the text views, so the day label is recomputed here after
                 // the new time is shown.
                 if (scrollState == 0 || scrollState == 4) {
                     tv_time_begin.setText(formatTime(InHour, InMinute));
                     tv_tomorrow.setText(JudgeTime());
                 }
             }
         });
         intime_minute.setOnScrollListener(new OnScrollListener() {
             @Override
             public void onScrollStateChange(MyNumberPicker view, int scrollState) {
                 if (scrollState == 0 || scrollState == 4) {
                     tv_time_begin.setText(formatTime(InHour, InMinute));
                     tv_tomorrow.setText(JudgeTime());
                 }
             }
         });
        
         intime_hours.setOnValueChangedListener(new OnValueChangeListener() {
             @Override
             public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
                 // The hour wheel's value is the hour itself. The label set next is based on the
                 // times shown at that moment.
                 InHour = newVal;
                 tv_tomorrow.setText(JudgeTime());
             }
         });
         intime_minute.setOnValueChangedListener(new OnValueChangeListener() {
             @Override
             public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
                 // A minute wheel's value is a position, not a minute, so its shown label is
                 // parsed instead, giving 30 or 0.
                 String curValue = intime_minute.getCurValue();
                 InMinute = Integer.parseInt(curValue);
                 tv_tomorrow.setText(JudgeTime());
             }
         });
        
         // 睡醒设置
         outtime_hours = (MyNumberPicker) findViewById(R.id.outtime_hour_picker);
         outtime_hours.setMinValue(0);
         outtime_hours.setMaxValue(23);
         outtime_minute = (MyNumberPicker) findViewById(R.id.outtime_minute_picker);
         outtime_minute.setMinValue(0);
         outtime_minute.setMaxValue(7);
         outtime_minute.setDisplayedValues(displayedValues);
        
         outtime_hours.setOnScrollListener(new OnScrollListener() {
             @Override
             public void onScrollStateChange(MyNumberPicker view, int scrollState) {
                 if (scrollState == 0 || scrollState == 4) {
                     tv_time_end.setText(formatTime(OutHour, OutMinute));
                     tv_tomorrow.setText(JudgeTime());
                 }
             }
         });
         outtime_minute.setOnScrollListener(new OnScrollListener() {
             @Override
             public void onScrollStateChange(MyNumberPicker view, int scrollState) {
                 if (scrollState == 0 || scrollState == 4) {
                     tv_time_end.setText(formatTime(OutHour, OutMinute));
                     tv_tomorrow.setText(JudgeTime());
                 }
             }
         });
        
         outtime_hours.setOnValueChangedListener(new OnValueChangeListener() {
             @Override
             public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
                 OutHour = newVal;
                 tv_tomorrow.setText(JudgeTime());
             }
         });
         outtime_minute.setOnValueChangedListener(new OnValueChangeListener() {
             @Override
             public void onValueChange(MyNumberPicker picker, int oldVal, int newVal) {
                 String curValue = outtime_minute.getCurValue();
                 OutMinute = Integer.parseInt(curValue);
                 tv_tomorrow.setText(JudgeTime());
             }
         });
    }

    /**
     * 当前时间的 入睡与离开睡眠的呈现与选取
     */
    private void InOrOutTime(boolean isIntime) {

        // Visibility is read before anything changes, so tapping the same row again closes its
        // panel.
        boolean isshowbegin = layout_intime.isShown();
        boolean isshowend = layout_outtime.isShown();
        // 开始时间
        if (isIntime) {
            // The wheels start from the time currently shown, which must be "HH:mm".
            String sp[] = tv_time_begin.getText().toString().split(":");
            LogUtils.e("---Sleeping", "BEGIN_split: " + sp[0] + ":" + sp[1]);
            int h = Integer.parseInt(sp[0]);
            int m = Integer.parseInt(sp[1]);

            if (isshowbegin) {
                sleeping_ok.setVisibility(View.GONE);
                layout_intime.setVisibility(View.GONE);
            } else {
                sleeping_ok.setVisibility(View.VISIBLE);
                layout_intime.setVisibility(View.VISIBLE);
            }

            // Only one picker panel is open at a time; the bedtime row is highlighted and the wake
            // row is dimmed.
            layout_outtime.setVisibility(View.GONE);
            tv_begin.setTextColor(getResources().getColor(R.color.base_color));
            tv_time_begin.setTextColor(getResources().getColor(R.color.base_color));
            tv_time_end.setTextColor(getResources().getColor(R.color.black));
            tv_end.setTextColor(getResources().getColor(R.color.black));
            tv_tomorrow.setTextColor(getResources().getColor(R.color.black));

            intime_hours.setValue(h);
            InHour = h;
            InMinute = m;
            // A minute of 30 selects position 0 and any other minute position 1. For example,
            // "22:30" sets hour 22 and position 0, while "22:00" sets position 1.
            if (m == 30) {
                intime_minute.setValue(0);
            } else {
                intime_minute.setValue(1);
            }

            // 结束时间
        } else {
            String sp[] = tv_time_end.getText().toString().split(":");
            LogUtils.e("---Sleeping", "END_split: " + sp[0] + ":" + sp[1]);

            int h = Integer.parseInt(sp[0]);
            int m = Integer.parseInt(sp[1]);

            // Opening the wake-time panel closes the bedtime panel; the highlight moves to the
            // wake row and the day label.
            layout_intime.setVisibility(View.GONE);

            if (isshowend) {
                sleeping_ok.setVisibility(View.GONE);
                layout_outtime.setVisibility(View.GONE);
            } else {
                sleeping_ok.setVisibility(View.VISIBLE);
                layout_outtime.setVisibility(View.VISIBLE);
            }

            tv_begin.setTextColor(getResources().getColor(R.color.black));
            tv_time_begin.setTextColor(getResources().getColor(R.color.black));
            tv_time_end.setTextColor(getResources().getColor(R.color.base_color));
            tv_end.setTextColor(getResources().getColor(R.color.base_color));
            tv_tomorrow.setTextColor(getResources().getColor(R.color.base_color));

            outtime_hours.setValue(h);
            OutHour = h;
            OutMinute = m;
            if (m == 30) {
                outtime_minute.setValue(0);
            } else {
                outtime_minute.setValue(1);
            }
        }
    }

    /**
     * Zero-pads each part to two digits: (6, 0) gives "06:00" and (22, 30) gives "22:30".
     */
    private String formatTime(int h, int m) {
        String str1 = h < 10 ? "0" + h : String.valueOf(h);
        String str2 = m < 10 ? "0" + m : String.valueOf(m);

        return str1 + ":" + str2;
    }

    /**
     * 赋值并现实默认值
     */
    private void selectPosition(int newMode) {
        // Ticks exactly one of the three rows. The custom editor is shown only for custom mode and
        // otherwise made INVISIBLE, which keeps its space in the layout.
        selectMode = newMode;
        if (newMode == Config.SLEEP_MODE_CUSTOM) {
            iv_default.setVisibility(View.GONE);
            iv_never.setVisibility(View.GONE);
            iv_custom.setVisibility(View.VISIBLE);
            layout_custom.setVisibility(View.VISIBLE);
            
        } else if (newMode == Config.SLEEP_MODE_NEVER) {
            iv_default.setVisibility(View.GONE);
            iv_never.setVisibility(View.VISIBLE);
            iv_custom.setVisibility(View.GONE);
            layout_custom.setVisibility(View.INVISIBLE);
            
        } else {
            iv_default.setVisibility(View.VISIBLE);
            iv_never.setVisibility(View.GONE);
            iv_custom.setVisibility(View.GONE);
            layout_custom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 退出前提示保存这此设定吗？
     */
    private void showExistDilog() {
        // The negative button leaves without saving. The positive button runs SaveDate, and the
        // activity then closes only if the request succeeds.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(getString(R.string.sleeptime_change_save_or_exit));
        // 退出没保存
        dialog.setNegativeButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        // 保存
        dialog.setPositiveButton(getString(R.string.save), new OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveDate();
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes through the same unsaved-change check as the toolbar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isChangeInfo();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存数据
     */
    protected void SaveDate() {
        // The on-screen times, not the int fields, are what gets saved.
        String b = tv_time_begin.getText().toString().trim();
        String e = tv_time_end.getText().toString().trim();

        // Both picker panels close whether or not validation passes.
        layout_intime.setVisibility(View.GONE);
        layout_outtime.setVisibility(View.GONE);
        // Validation runs before the progress dialog is shown, so an invalid range returns with no
        // dialog left open.
        String day = JudgeTime();

        if (getString(R.string.invalid).equals(day)) {
            ToastUtil.show(this, getResources().getString(R.string.sleeptime_warn));
            return;
        }

        showProgressDialog(R.string.waitting, false);

        // 计算更新时间
        String upFreq = getUp_freq(b, e);

        // b,e都成功获取到再发出数据请求
        SetSleepModeAsyncTask setSleepModeAsyncTask = new SetSleepModeAsyncTask(this, currentID, Config.SLEEP_MODE_CUSTOM, b + ":00", e + ":00", "180", upFreq, this);
        setSleepModeAsyncTask.execute();
    }

    /**
     * 判断时间，给予第二天日子
     */
    public String JudgeTime() {
        // Both text views must hold "HH:mm". The result is one of three localized strings: today,
        // next day or invalid.
        String b = tv_time_begin.getText().toString().trim();
        String e = tv_time_end.getText().toString().trim();

        int b_h = Integer.parseInt(b.split(":")[0]);

        int b_m = Integer.parseInt(b.split(":")[1]);
        int e_h = Integer.parseInt(e.split(":")[0]);
        int e_m = Integer.parseInt(e.split(":")[1]);

        // Minutes from bedtime to wake time. 22:00 to 06:00 gives 360 − 1320 = −960, so wake-up is
        // the next day. 22:00 to 23:00 gives 60, so wake-up is the same day.
        int time = (e_h * 60 + e_m) - (b_h * 60 + b_m);
        // Equal times are invalid.
        if (time == 0) {
            return getString(R.string.invalid);
        }
        // A gap of 1 to 29 minutes falls through to invalid; 30 minutes or more is the same day,
        // and any negative gap crosses midnight.
        if (time >= 30) {
            return getString(R.string.today);
        } else if (time < 0) {
            return getString(R.string.next_day);
        }
        return getString(R.string.invalid);
    }

    /**
     * 转换成数据库储存的时间类型
     */
    private String getTimeFormat(int mode, String intime, String outtime, String update_freq) {
        // 第几天
        int dayType = JudgeTime().equals(getString(R.string.today)) ? Config.SLEEP_MODE_TODAY : Config.SLEEP_MODE_NEXT_DAY;

        // 入睡时间
        String[] bs = intime.split(":");
        // Seconds returned by the server are dropped, so "22:00:00" becomes "22:00".
        String b = bs[0] + ":" + bs[1];

        // 起床时间
        String[] es = outtime.split(":");
        String e = es[0] + ":" + es[1];
        // Produces the form initData parses, for example mode-"22:00"-dayType-"06:00"-"14400".
        return mode + "-" + b + "-" + dayType + "-" + e + "-" + update_freq;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Default and never tick their row at once and ask for confirmation. Custom only reveals
        // the editor; its save goes through the OK button.
        case R.id.sleeping_default:
            selectPosition(Config.SLEEP_MODE_DEFAULT);
            ShowDialog(Config.SLEEP_MODE_DEFAULT);
            break;
        case R.id.sleeping_never:
            selectPosition(Config.SLEEP_MODE_NEVER);
            ShowDialog(Config.SLEEP_MODE_NEVER);
            break;
        case R.id.sleeping_custom:
            selectPosition(Config.SLEEP_MODE_CUSTOM);
            break;
        case R.id.sleeping_ok:
            ShowDialog(Config.SLEEP_MODE_CUSTOM);
            break;
        case R.id.sleeping_begin: // 开始时间
            InOrOutTime(true);
            break;
        case R.id.sleeping_end: // 结束时间
            InOrOutTime(false);
            break;
        default:
            break;
        }
    }

    private void ShowDialog(final int selectMode) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(getResources().getString(R.string.sleep_set_warn));
        // yes
        dialog.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Custom goes through SaveDate and its validation. Never sends zero times with "0"
                // for both numeric parameters. Default sends 22:00 to 06:00, whose frequency works
                // out to 14400.
                if (selectMode == Config.SLEEP_MODE_CUSTOM) {
                    SaveDate();
                } else if (selectMode == Config.SLEEP_MODE_NEVER) {
                    showProgressDialog(R.string.waitting, false);
                    //设置不要睡眠模式
                    new SetSleepModeAsyncTask(SleepingModeActivity.this, currentID, selectMode, "00:00:00", "00:00:00", "0", "0", 
                            SleepingModeActivity.this).execute();
                } else if (selectMode == Config.SLEEP_MODE_DEFAULT) {
                    showProgressDialog(R.string.waitting, false);
                    String upFreq = getUp_freq("22:00:00", "06:00:00");
                    new SetSleepModeAsyncTask(SleepingModeActivity.this, currentID, selectMode, "22:00:00", "06:00:00", "180", upFreq, 
                            SleepingModeActivity.this).execute();
                }
                dialog.dismiss();
            }
        });
        // No
        dialog.setNegativeButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining redraws the last saved mode rather than leaving the tapped row ticked.
                resetSleepMode();
                dialog.dismiss();
            }
        });
    }

    /**
     * 重置 还原到上次的功能模式
     */
    private void resetSleepMode() {
        // Redraws the saved mode from the stored fields, then closes both picker panels and hides
        // OK.
        whichMode();
        layout_intime.setVisibility(View.GONE);
        layout_outtime.setVisibility(View.GONE);
        sleeping_ok.setVisibility(View.GONE);
    }

    @Override
    public void onSetSleepModeSuccess(int mode, String intime, String outtime, String update_freq) {
        // Server accepted the change; the arguments are the values the task reports back.
        dismissProgressDialog();

        // 组装格式加入currentDevice
        String time = getTimeFormat(mode, intime, outtime, update_freq);
        currentDevice.setSleepTime(time);

        ToastUtil.show(this, getResources().getString(R.string.sleeptime_set_suc));
        isSave = true;

        // The local copy is updated first, then uploaded, and only then is the activity closed.
        BearApplication.getInstance().updateDevice(currentDevice);
        DeviceInfoTask deviceInfoTask = new DeviceInfoTask(this);
        deviceInfoTask.uploadDeviceData(currentID, currentID, currentDevice, null).execute();
        finish();
    }

    @Override
    public void onSetSleepModeFail(int responeCode) {
        // On failure the activity stays open and the screen returns to the saved mode.
        dismissProgressDialog();
        resetSleepMode();

        ToastUtil.show(this, getResources().getString(R.string.sleeptime_set_fail));
    }

    @Override
    public void onResultNoMoney() {
        // Same handling as a failure: the saved mode is restored and a failure message is shown.
        dismissProgressDialog();
        resetSleepMode();
        ToastUtil.show(this, getResources().getString(R.string.sleeptime_set_fail));
    }

    /*
     * update_freq = 睡眠时长（秒）/ 2，最少3600
     */
    public String getUp_freq(String b, String e) {
        // Only the hour and minute parts are read, so "22:00:00" and "22:00" give the same result.
        int b_h = Integer.parseInt(b.split(":")[0]);

        int b_m = Integer.parseInt(b.split(":")[1]);
        int e_h = Integer.parseInt(e.split(":")[0]);
        int e_m = Integer.parseInt(e.split(":")[1]);

        int time = ((e_h * 60 + e_m) - (b_h * 60 + b_m));
        // For example, 22:00 to 06:00 is −960 minutes, which becomes 480.
        if (time < 0) {// 跨到次日则加上24小时
            time = time + 1440;
        }

        // Half the sleep span in seconds: 480 minutes gives 28800 / 2 = 14400.
        int up_s_all = (time * 60) / 2;
        // Short spans are raised to one hour. For example, 22:00 to 23:00 gives 1800, which
        // becomes 3600.
        if (up_s_all < 3600) {
            up_s_all = 3600;
        }
        return up_s_all + "";
    }
}
