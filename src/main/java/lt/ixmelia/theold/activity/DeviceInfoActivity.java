/*
 * Shows the profile of the device whose id the application reports as current, and lets the user
 * edit it, change its group, set their relation to it, unbind or unfollow it, and power it off
 * remotely. initData fills the labels from the application's cached Device and UserInfo and from
 * preferences. The bind flag read there sets isCanEdit, which gates most edit actions in onClick.
 * Each device edit writes into the shared currentDevice and then calls uploadDevInfo, which pushes
 * the whole Device object, while group and relation changes go through their own server tasks.
 * Remote shutdown first asks IsCMDLongConnTask which channel to use, and that task answers through
 * the listener methods at the end, which send the command either through the server or by SMS.
 */
package lt.ixmelia.theold.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.AccountInfoTask;
import lt.ixmelia.theold.asynctask.DeviceInfoTask;
import lt.ixmelia.theold.asynctask.IsCMDLongConnTask;
import lt.ixmelia.theold.asynctask.RemoteShutdown;
import lt.ixmelia.theold.asynctask.SendAlias2CssTask;
import lt.ixmelia.theold.asynctask.UnbindDeviceAsyncTask;
import lt.ixmelia.theold.asynctask.UpdateRelationAsync;
import lt.ixmelia.theold.asynctask.UploadImageFileTask;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.dialog.HeadImagePopWin;
import lt.ixmelia.theold.dialog.RuntimePermissionAskDialog;
import lt.ixmelia.theold.interf.OnDownloadDeviceResultListener;
import lt.ixmelia.theold.interf.OnStringResultListener;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.netUtils.CMDLongConn;
import lt.ixmelia.theold.netUtils.EventHandlingPoolUtils;
import lt.ixmelia.theold.runnable.DownloadImageRunnable;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.CheckUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.TelUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.utils.Utils;
import lt.ixmelia.theold.view.RoundImageView;

/**
 * Acts as the click listener for the toolbar and the rows wired in initView, and as the channel
 * listener handed to IsCMDLongConnTask.
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener, IsCMDLongConnTask.onTcpStateListener {
    private static final String TAG = "DeviceInfoActivity";
    /**
     * 设备信息界面变更图片控件
     */
    private View changeImg;
    /**
     * 设备信息界面头像控件
     */
    private RoundImageView deviceImg;
    /**
     * Id of the device being shown, read once in initData; the tasks, preference lookups and image
     * names in this class are keyed by it.
     */
    private String currentPid;
    private UserInfo currentUserInfo;
    /**
     * Cached Device from the application; edits change it in place before uploadDevInfo sends it,
     * so it holds the edited values whether or not the upload succeeds.
     */
    private Device currentDevice;

    /**
     * 解除绑定按钮
     */
    private Button btnUnBind;
    /**
     * 设备信息界面昵称控件
     */
    private TextView deviceNickname;
    /**
     * 设备信息界面亲属控件
     */
    private TextView deviceRelation;
    /**
     * Group picked in the group dialog; reset to the label's text each time the dialog opens and
     * compared with it on confirm.
     */
    String chooseGroup;
    /**
     * 设备信息界面生日控件
     */
    private TextView deviceBirthday;
    /**
     * 设备信息界面年龄控件
     */
    private TextView deviceAge;
    /**
     * 设备信息界面健康状况控件
     */
    private TextView deviceHealth;
    /**
     * 设备信息界面分组控件
     */
    TextView deviceGroup;
    /**
     * Last date reported by the birthday picker; it stays null until the picker first reports a
     * change and keeps its value across later openings of the dialog.
     */
    private String newDeviceBirthday;

    /**
     * Created with the activity, so posts from the background image download run on the activity's
     * thread; cleared in onDestroy.
     */
    private Handler mHandler = new Handler();
    private View deviceShutdownLayout;
    /**
     * Tag put into the SMS bundle so onSendSMSResult can ignore results for messages this screen
     * did not send.
     */
    private static final String SMS_CMD_TAG = "DeviceInfoActivity";
    /**
     * Bitmap from the avatar picker waiting for upload; cleared once the upload returns a URL.
     */
    private Bitmap updateBimap;
    /**
     * True only for bound devices; the nickname, health, birthday, avatar and shutdown actions
     * check it.
     */
    private boolean isCanEdit;
    private boolean isBindDev;
    /**
     * Created by chooseDeviceImg; onActivityResult ignores results while it is still null.
     */
    private HeadImagePopWin headImagePopWin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        BearApplication.getInstance().addActivity(this);
        initToolBar();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 666 matches the request code passed to requestPermissions in chooseDeviceImg; only the
        // first entry is checked because only CAMERA is requested, and a denial gets no action.
        if (requestCode == 666 && grantResults.length > 0) {
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:
                    chooseDeviceImg();
                    break;
            }
        }
    }

    /**
     * Must run after initView, since it writes into the views found there.
     */
    private void initData() {
        currentPid = BearApplication.getInstance().getCurrentId();
        isBindDev = SPUtils.getIsBindDev(this, currentPid);
        LogUtils.e(TAG, "isbinddev:" + isBindDev + "    " + "id:" + currentPid);
        // Devices that are not bound are followed instead: the button reads unfollow, and the
        // avatar change and shutdown rows are hidden.
        if (isBindDev) {
            isCanEdit = true;
            btnUnBind.setText(R.string.unbind);
        } else {
            isCanEdit = false;
            btnUnBind.setText(R.string.unfollow);
            changeImg.setVisibility(View.GONE);
            deviceShutdownLayout.setVisibility(View.GONE);
        }
        currentUserInfo = BearApplication.getInstance().getCurrentUserInfo();
        deviceGroup.setText(Utils.getPidGroupName(this, currentUserInfo.getGroupinfo(), currentPid));
        currentDevice = BearApplication.getInstance().getDevice(currentPid);
        String nickname = currentDevice.getDevName();
        String birthday = currentDevice.getBirthday();
        // A stored birthday whose first dash-separated part is longer than two characters is
        // parsed as yyyy-MM-dd and reformatted through Utils.currentTimeformatNo; a shorter first
        // part, or any exception, leaves the stored text unchanged.
        if (!TextUtils.isEmpty(birthday)) {
            try {
                String[] split = birthday.split("-");
                String substring = split[0];
                if (substring.length() > 2) {
                    birthday = Utils.currentTimeformatNo(getBirthMinis(birthday));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String healthdegree = currentDevice.getHealth();
        // Missing fields fall back to the device id for the nickname and to the not_set text for
        // birthday, age and health; age is derived from the birthday text.
        deviceNickname.setText(TextUtils.isEmpty(nickname) ? currentPid : nickname);
        deviceBirthday.setText(TextUtils.isEmpty(birthday) ? getString(R.string.not_set) : birthday);
        deviceAge.setText(TextUtils.isEmpty(birthday) ? getString(R.string.not_set) : howOld(birthday));
        deviceHealth.setText(TextUtils.isEmpty(healthdegree) ? getString(R.string.not_set) : healthdegree);
        String accountName = SPUtils.getAccountName(this);
        // Relation text is looked up by the logged-in account name and device id, the same pair
        // that setRelationSuccess later writes back.
        deviceRelation.setText(BearApplication.getInstance().getRelation(accountName, currentPid));

        // The image saved on storage for this device id is used first; only when it is absent does
        // the default icon show and, if the Device has an image URL, a download start on the
        // shared worker pool.
        Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(this, currentPid);
        if (bitmap == null) {
            deviceImg.setImageResource(R.drawable.icon_head_device_default);
            String img_r = currentDevice.getImg_r();
            if (!TextUtils.isEmpty(img_r)) {
                // Only the image-success callback does anything; the other listener methods are
                // empty.
                DownloadImageRunnable downloadImageRunnable = new DownloadImageRunnable(this, currentPid, img_r, new OnDownloadDeviceResultListener() {
                    @Override
                    public void onDevListResultSuc(ArrayList<String> devlist) {

                    }

                    @Override
                    public void onDevListResultFail(int resultCode) {

                    }

                    @Override
                    public void onDevListResultEmpty() {

                    }

                    @Override
                    public void downloadDeviceInfoSuc(Device device) {

                    }

                    @Override
                    public void downloadDeviceInfoFail(String pid, int resultCode) {

                    }

                    @Override
                    public void onCurrentDeviceChange(String pid) {

                    }

                    @Override
                    public void downloadDeviceImgSuc(String id, final Bitmap bitmap) {
                        // The view change is posted through mHandler so it runs on the handler's
                        // thread, whatever thread reports the result; a null bitmap leaves the
                        // default icon.
                        mHandler.post(() -> {
                            if (bitmap != null) {
                                deviceImg.setImageBitmap(bitmap);
                            }
                        });
                    }

                    @Override
                    public void downloadDeviceImgFail(String pid, int resultCode) {

                    }
                });
                EventHandlingPoolUtils.newInstance().execute(downloadImageRunnable);
            }
        } else {
            deviceImg.setImageBitmap(bitmap);
        }
    }

    /**
     * Parses a yyyy-MM-dd birthday into epoch milliseconds; a parse failure is printed and yields
     * 0.
     */
    private long getBirthMinis(String birthday) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        long time = 0;
        try {
            date = dateFormat.parse(birthday);
            if (date != null) {
                time = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Parses the text as yyyy-MM-dd and lets Utils.howOld build the age text; unparseable input
     * returns the time_error string instead of throwing.
     */
    private String howOld(String birthdayStr) {
        DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date nBirthDay = mFormat.parse(birthdayStr);
            return Utils.howOld(this, nBirthDay);
        } catch (ParseException e) {
            e.printStackTrace();
            return getString(R.string.time_error);
        }
    }

    /**
     * Looks up the clickable rows and wires each to onClick; rows kept only as locals are not
     * needed after that, while the labels and the shutdown row are stored because initData and the
     * dialogs update or hide them.
     */
    private void initView() {
        deviceImg = (RoundImageView) findViewById(R.id.device_image);
        deviceImg.setOnClickListener(this);
        changeImg = findViewById(R.id.btn_click_change);
        changeImg.setOnClickListener(this);
        View deviceNicknameLayout = findViewById(R.id.device_nickname_layout);
        deviceNicknameLayout.setOnClickListener(this);
        View deviceRelationLayout = findViewById(R.id.device_relation_layout);
        deviceRelationLayout.setOnClickListener(this);
        View deviceBirthdayLayout = findViewById(R.id.device_birthday_layout);
        deviceBirthdayLayout.setOnClickListener(this);
        View deviceAgeLayout = findViewById(R.id.device_age_layout);
        deviceAgeLayout.setOnClickListener(this);
        View deviceHealthLayout = findViewById(R.id.device_health_layout);
        deviceHealthLayout.setOnClickListener(this);
        View deviceGroupLayout = findViewById(R.id.device_group_layout);
        deviceGroupLayout.setOnClickListener(this);
        View deviceQrcodeLayout = findViewById(R.id.device_qrcode_layout);
        deviceQrcodeLayout.setOnClickListener(this);
        View deviceMembersLayout = findViewById(R.id.device_members_layout);
        deviceMembersLayout.setOnClickListener(this);
        View deviceContactsLayout = findViewById(R.id.device_contacts_layout);
        deviceContactsLayout.setOnClickListener(this);
        deviceShutdownLayout = findViewById(R.id.device_shutdown_layout);
        deviceShutdownLayout.setOnClickListener(this);
        btnUnBind = (Button) findViewById(R.id.btn_unbind);
        btnUnBind.setOnClickListener(this);
        deviceNickname = (TextView) findViewById(R.id.tv_device_nickname);
        deviceRelation = (TextView) findViewById(R.id.tv_device_relation);
        deviceBirthday = (TextView) findViewById(R.id.tv_device_birthday);
        deviceAge = (TextView) findViewById(R.id.tv_device_age);
        deviceHealth = (TextView) findViewById(R.id.tv_device_health);
        deviceGroup = (TextView) findViewById(R.id.tv_device_group);
    }

    private void initToolBar() {
        // Passes this as the click listener, which is why onClick handles R.id.toolbar_left.
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.device_info);
    }

    /**
     * Rows that change the device itself (health, birthday or age, nickname, shutdown, avatar)
     * need isCanEdit and otherwise show cannotedit; relation, group, QR code, contacts, members
     * and unbind stay open to followers too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.device_health_layout:
                if (isCanEdit) {
                    setHealth();
                } else {
                    ToastUtil.show(this, getString(R.string.cannotedit));
                }
                break;
            case R.id.device_qrcode_layout:
                startActivity(new Intent(this, DeviceQRcodeActivity.class));
                break;
            case R.id.device_contacts_layout:
                startActivity(new Intent(this, ContactsActivity.class));
                break;
            case R.id.device_group_layout:
                chooseGroup();
                break;
            case R.id.device_birthday_layout:
            // Age is derived from the birthday, so both rows open the same date dialog.
            case R.id.device_age_layout:
                if (isCanEdit) {
                    setDeviceBirthday();
                } else {
                    ToastUtil.show(this, getString(R.string.cannotedit));
                }
                break;
            case R.id.device_relation_layout:
                setRelation();
                break;
            case R.id.device_members_layout:
                startActivity(new Intent(this, MemberActivity.class));
                break;
            case R.id.device_nickname_layout:
                if (isCanEdit) {
                    setDeviceNickname();//执行给穿戴设备设置昵称的操作
                } else {
                    ToastUtil.show(this, getString(R.string.cannotedit));
                }
                break;
            case R.id.device_shutdown_layout:
                if (isCanEdit) {
                    shutdown();
                } else {
                    ToastUtil.show(this, getString(R.string.cannotedit));
                }
                break;
            case R.id.device_image:
            case R.id.btn_click_change:
                if (isCanEdit) {
                    chooseDeviceImg();
                } else {
                    ToastUtil.show(this, getString(R.string.cannotedit));
                }
                break;
            case R.id.btn_unbind:
                unBindDevice();
                break;
        }
    }

    /**
     * 关机功能
     * 优先进行长连接选择
     */
    private void shutdown() {
        // IsCMDLongConnTask picks the channel and answers through onCommandSendByServer,
        // onCommandSendBySMS or onNetworkError; the first two act only when handed
        // CMD_REMOTE_SHUTDOWN.
        new IsCMDLongConnTask(this, currentPid, this).execute(CMDLongConn.CMD_REMOTE_SHUTDOWN);
    }

    /**
     * One dialog serves both unbind and unfollow; only the title depends on isBindDev, and the
     * same server task handles both.
     */
    private void unBindDevice() {
        final BaseDialog dialog = new BaseDialog(this);
        if (isBindDev) {
            dialog.setTitle(R.string.unbind);
        } else {
            dialog.setTitle(R.string.unfollow);
        }
        dialog.setMessage(R.string.will_del_all_info);
        dialog.setPositiveButton(v -> {
            // The confirm dialog is dismissed as soon as the task starts, while the progress
            // dialog stays up until the result callback.
            showProgressDialog(R.string.unbinding, false);
            new UnbindDeviceAsyncTask(DeviceInfoActivity.this, currentPid, (context, resultCode, body) -> {
                dismissProgressDialog();
                // With resultCode 200 the body is parsed as an integer status: -1, 0 and 3 count
                // as unbound, 1, 2 and 6 as failure, 4 as an unknown device id and 5 as
                // unfollowed; any other number shows nothing.
                if (resultCode == 200) {
                    switch (Integer.parseInt(body)) {
                        case -1:
                        case 0:
                        case 3:
                            ToastUtil.show(context, R.string.unbind_suc);
                            unbindDeviceSuccess(currentPid);
                            break;
                        case 1:
                        case 2:
                        case 6:
                            ToastUtil.show(context, R.string.unbind_fail);
                            break;
                        case 4:
                            ToastUtil.show(context, R.string.unbind_fail_no_devid);
                            break;
                        case 5:
                            unfollowSuccess(currentPid);
                            ToastUtil.show(context, R.string.unfollow_suc);
                            break;
                    }
                } else {
                    // Every other resultCode is reported as a failed unbind.
                    ToastUtil.show(context, R.string.unbind_fail);
                }
            }).execute();
            dialog.dismiss();
        });
    }

    /**
     * 解除绑定成功后执行的方法 用来更新本地数据
     */
    protected void unbindDeviceSuccess(String devID) {
        //上传空的设备信息
        new DeviceInfoTask(this).uploadDeviceData(devID, devID, new Device(), null).execute();
        // The empty Device upload above has no listener and is not waited for; local removal and
        // finish happen straight away.
        updateDevice(devID);
    }

    /**
     * 取消亲情关注后的UI更新
     */
    protected void unfollowSuccess(String devID) {
        ToastUtil.show(getApplicationContext(), R.string.unfollow_suc);
        updateDevice(devID);
    }

    /**
     * Both the unbind and the unfollow paths end here: the application drops the device through
     * its unbindDeviceSuccess and the screen closes.
     */
    private void updateDevice(String unbindDevId) {
        BearApplication.getInstance().unbindDeviceSuccess(unbindDevId);
        finish();
    }


    /**
     * 选择分组对话框
     */
    @SuppressLint("NewApi")
    private void chooseGroup() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.device_group_title);
        // The label's current text is the baseline; confirming without picking an entry, or
        // picking the same group, uploads nothing.
        final String currentGroup = deviceGroup.getText().toString().trim();
        chooseGroup = currentGroup;
        LayoutInflater inflater = LayoutInflater.from(this);
        ListView mListView = (ListView) inflater.inflate(R.layout.layout_choose_group, null);
        final ArrayList<String> groupData = Utils.getGroupData(this, currentUserInfo.getGroupinfo());
        // An empty group list only shows a toast; the dialog is still built with an empty list.
        if (groupData.size() == 0) {
            ToastUtil.show(this, R.string.no_group_info);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, groupData);
        mListView.setAdapter(adapter);
        mListView.setItemsCanFocus(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Tapping an entry only records it; nothing is sent until the positive button.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            chooseGroup = groupData.get(position);
        });

        dialog.setCustomView(mListView);
        dialog.setPositiveButton(v -> {

            if (!currentGroup.equals(chooseGroup)) {
                // The label switches to the new group only after the server confirms; on failure
                // it keeps the old group.
                updateGroupInfo(chooseGroup, new OnSyncServerResultListenner() {

                    @Override
                    public void onResultSuccess(SynchronizedBean bean) {
                        dismissProgressDialog();
                        deviceGroup.setText(chooseGroup);
                    }

                    @Override
                    public void onResultFail() {
                        dismissProgressDialog();
                        ToastUtil.show(DeviceInfoActivity.this, R.string.upload_fail);
                    }
                });
            }
            // The dialog closes whether or not an upload was started; the upload runs on and
            // reports through the listener.
            dialog.dismiss();
        });
    }

    /**
     * 更新群组信息
     */
    private void updateGroupInfo(final String groupName, OnSyncServerResultListenner listener) {
        // The progress dialog opened here is closed by the listener passed in from chooseGroup.
        showProgressDialog(R.string.saving, false);
        // The new group mapping is written into the shared currentUserInfo before the upload, so
        // it stays changed in memory even when the upload fails; the whole UserInfo is then sent
        // under the account's phone.
        currentUserInfo.setGroupinfo(Utils.changePidWithGroupInfo(currentUserInfo.getGroupinfo(), currentPid, groupName));
        //更新服务器的用户信息
        new AccountInfoTask(this).uploadUserData(currentUserInfo.getPhone(), currentUserInfo, listener).execute();
    }

    /**
     * 设置健康状况对话框
     */
    @SuppressLint("InflateParams")
    private void setHealth() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(getString(R.string.device_health_title));
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_edittext, null);
        final EditText etDeviceHealth = (EditText) dialogView.findViewById(R.id.editText1);
        CheckUtil.insertLimit(etDeviceHealth, 7);
        // The current label, which may be the not_set text, serves as both the hint and the
        // baseline for spotting a change.
        final String oldHealth = deviceHealth.getText().toString();
        etDeviceHealth.setHint(oldHealth);
        dialog.setPositiveButton(v -> {
            String newHealth = etDeviceHealth.getText().toString().trim();
            // Blank input after trimming keeps the dialog open with a toast; otherwise the label
            // changes at once, and an upload runs only if the text differs from the baseline.
            if (newHealth.length() > 0) {
                deviceHealth.setText(newHealth);
                if (!oldHealth.equals(newHealth)) {
                    currentDevice.setHealth(newHealth);
                    uploadDevInfo();
                }
                dialog.dismiss();
            } else {
                ToastUtil.show(this, R.string.health_can_not_be_empty);
            }
        });
        dialog.setCustomView(dialogView);

    }

    /**
     * 设置生日对话框
     */
    private void setDeviceBirthday() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.device_birthday_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_choose_birthday, null);

        // The default-locale calendar date initialises the picker and is the fallback when the
        // user confirms without touching it.
        final Calendar ca = Calendar.getInstance(Locale.getDefault());
        final int year = ca.get(Calendar.YEAR);
        final int monthOfYear = ca.get(Calendar.MONTH);
        final int dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
        final String deviceBirthdaytext = deviceBirthday.getText().toString();
        DatePicker mDatePicker = (DatePicker) dialogView.findViewById(R.id.baby_birthday_datePicker);
        // Read before init, so it holds the picker's own starting date rather than the values set
        // below; on confirm it is the latest birthday allowed.
        final String currentTime = mDatePicker.getYear() + "-" + (mDatePicker.getMonth() + 1) + "-" + mDatePicker.getDayOfMonth();
        mDatePicker.init(year, monthOfYear, dayOfMonth, (view1, year1, monthOfYear1, dayOfMonth1) -> {
            // Picker month indexes start at 0. Indexes below 9 get a leading zero, so index 2
            // gives "-03-" and index 10 gives "-11-"; the day is never padded.
            if (monthOfYear1 >= 9) {
                newDeviceBirthday = year1 + "-" + (monthOfYear1 + 1) + "-" + dayOfMonth1;
            } else {
                newDeviceBirthday = year1 + "-0" + (monthOfYear1 + 1) + "-" + dayOfMonth1;
            }
        });//初始化日历上的值

        dialog.setPositiveButton(v -> {

            // Non-null means the picker reported a date at some point. A date later than
            // currentTime is rejected with birthday_pass, and the dialog stays open without
            // uploading. Both strings go through dateToTimestamp, whose numeric fields accept
            // unpadded digits.
            if (newDeviceBirthday != null) {
                long nowbirthdayMinis = dateToTimestamp(currentTime);
                long realbirthdayMinis = dateToTimestamp(newDeviceBirthday);
                if ((nowbirthdayMinis - realbirthdayMinis) < 0) {
                    ToastUtil.show(this, R.string.birthday_pass);
                    return;
                }
                deviceBirthday.setText(newDeviceBirthday);
                deviceAge.setText(TextUtils.isEmpty(newDeviceBirthday) ? getString(R.string.not_set) : howOld(newDeviceBirthday));
                dialog.dismiss();
            } else {
                // Without a pick, the calendar date is used, built with no zero padding at all.
                newDeviceBirthday = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                deviceBirthday.setText(newDeviceBirthday);
                deviceAge.setText(TextUtils.isEmpty(newDeviceBirthday) ? getString(R.string.not_set) : howOld(newDeviceBirthday));
                dialog.dismiss();
            }

            // Compared with the label text from when the dialog opened, so confirming the date
            // already shown uploads nothing.
            if (!deviceBirthdaytext.equals(newDeviceBirthday)) {
                currentDevice.setBirthday(newDeviceBirthday);
                uploadDevInfo();
            }
        });
        dialog.setCustomView(dialogView);

    }

    /**
     * Same parsing as getBirthMinis: yyyy-MM-dd to epoch milliseconds, 0 on failure.
     */
    private long dateToTimestamp(String birthdayStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        long time = 0;
        try {
            date = dateFormat.parse(birthdayStr);
            if (date != null) {
                time = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 设置亲属关系对话框
     */
    @SuppressLint("InflateParams")
    private void setRelation() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(getString(R.string.device_relation_title));
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_edittext, null);
        final EditText etDeviceRelation = (EditText) dialogView.findViewById(R.id.editText1);
        CheckUtil.insertLimit(etDeviceRelation, 7);
        // The shown relation is both the hint and the baseline; unchanged text skips the server
        // call.
        final String oldRelation = deviceRelation.getText().toString();
        etDeviceRelation.setHint(oldRelation);
        dialog.setPositiveButton(v -> {
            String newRelation = etDeviceRelation.getText().toString().trim();
            // Unlike nickname and health, the label is not changed here; it changes only in
            // setRelationSuccess after the server accepts.
            if (newRelation.length() > 0) {
                if (!oldRelation.equals(newRelation)) {//设置新的名字会不一样
                    updateRelation(newRelation);//更新服务区上的亲属关系
                }
                dialog.dismiss();
            } else {
                ToastUtil.show(DeviceInfoActivity.this, R.string.relation_can_not_be_empty);
            }
        });
        dialog.setCustomView(dialogView);

    }

    /**
     * 更新服务器上的亲属关系
     */
    private void updateRelation(final String deviceRelationtext) {
        showProgressDialog(R.string.waitting, false);
        // resultCode 200 with body "SUCCESS" is success. A 200 with any other body, and every code
        // other than -1, counts as failure; -1 is reported as a network problem.
        new UpdateRelationAsync(this, currentPid, deviceRelationtext, (context, resultCode, result) -> {
            dismissProgressDialog();
            if (resultCode == 200) {
                if ("SUCCESS".equals(result)) {
                    setRelationSuccess(currentPid, deviceRelationtext);
                    ToastUtil.show(getBaseContext(), R.string.set_relation_suc);
                } else {
                    ToastUtil.show(getBaseContext(), R.string.set_relation_fail);
                }
            } else if (resultCode == -1) {
                ToastUtil.show(getBaseContext(), R.string.check_network);
            } else {
                ToastUtil.show(getBaseContext(), R.string.set_relation_fail);
            }
        }).execute();
    }

    /**
     * Updates the label and the application's member map entry for this device and the logged-in
     * account.
     */
    private void setRelationSuccess(String currentPid, String deviceRelationtext) {
        deviceRelation.setText(deviceRelationtext);
        BearApplication.getInstance().updateMemberMapRelation(currentPid, SPUtils.getAccountName(this), deviceRelationtext);
    }

    /**
     * 设置昵称对话框
     */
    @SuppressLint("InflateParams")
    private void setDeviceNickname() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(getString(R.string.device_nickname_title));
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_edittext, null);
        final EditText etDeviceNickname = (EditText) dialogView.findViewById(R.id.editText1);
        CheckUtil.insertLimit(etDeviceNickname, 7);
        final String oldNickname = deviceNickname.getText().toString();
        etDeviceNickname.setHint(oldNickname);
        dialog.setPositiveButton(v -> {
            String newNickname = etDeviceNickname.getText().toString().trim();
            // Same rule as health: blank input is refused, otherwise the label updates at once and
            // an upload runs only when the name changed; uploadDevInfo then reads this label for
            // the alias.
            if (newNickname.length() > 0) {
                deviceNickname.setText(newNickname);
                if (!oldNickname.equals(newNickname)) {
                    currentDevice.setDevName(newNickname);
                    uploadDevInfo();
                }
                dialog.dismiss();
            } else {
                ToastUtil.show(DeviceInfoActivity.this, R.string.nickname_can_not_be_empty);
            }
        });
        dialog.setCustomView(dialogView);

    }

    /**
     * 选择头像对话框
     */
    @SuppressLint("NewApi")
    private void chooseDeviceImg() {
        // On Android 6.0 and later, a missing CAMERA grant first shows an explanation dialog.
        // Agreeing requests the permission with code 666, and a grant reaches
        // onRequestPermissionsResult, which calls this method again; declining does nothing.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// SDK版本（6.0及以上）
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                RuntimePermissionAskDialog runtimePermissionAskDialog = new RuntimePermissionAskDialog(this);
                runtimePermissionAskDialog.setRuntimePermission(Manifest.permission.CAMERA);
                runtimePermissionAskDialog.setOnAskResult(new RuntimePermissionAskDialog.OnAskResult() {
                    @Override
                    public void onAgree() {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 666);
                    }

                    @Override
                    public void onDisagree() {

                    }
                });
                runtimePermissionAskDialog.show();
                return;
            }
        }
        // A new picker window is made on each call and kept in the field so onActivityResult can
        // hand it the result.
        headImagePopWin = new HeadImagePopWin(this);
        headImagePopWin.setShowLocation(deviceImg);
        headImagePopWin.setShowView(deviceImg);
        headImagePopWin.setLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and only once this screen has opened the picker; the
        // window turns the result into a bitmap.
        if (resultCode == RESULT_OK) {
            if (headImagePopWin == null) {
                return;
            }
            headImagePopWin.onImageResult(requestCode, data);
            updateBimap = headImagePopWin.getBitmap();
            if (updateBimap != null) {
                showProgressDialog(R.string.waitting, false);
                // Uploaded under the name "img_" plus the device id. On success the returned URL
                // goes into currentDevice, and uploadDevInfo sends the whole record; its listener
                // closes this progress dialog. On failure the dialog is closed here and the Device
                // keeps its old image URL.
                new UploadImageFileTask(this, updateBimap, currentPid, "img_" + currentPid, new OnStringResultListener() {

                    @Override
                    public void onResultSuccess(String url) {
                        updateBimap = null;
                        currentDevice.setImg_r(url);
                        uploadDevInfo();
                    }

                    @Override
                    public void onResultFail(int resultCode) {
                        dismissProgressDialog();
                        ToastUtil.show(getBaseContext(), R.string.upload_fail);
                    }
                }).execute();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending image posts so they do not touch views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly; the event is still passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the nickname, health, birthday and avatar changes; it sends the whole
     * currentDevice, so fields changed earlier but not yet saved go along too.
     */
    private void uploadDevInfo() {
        showProgressDialog(R.string.saving, false);
        // The nickname is read from the label, not from currentDevice, so a device without a name
        // sends the id shown as its fallback. Names longer than ten characters skip
        // SendAlias2CssTask but are still saved in the device record.
        String nickname = deviceNickname.getText().toString();
        if (!TextUtils.isEmpty(nickname)) {
            if (nickname.length() <= 10) {
                new SendAlias2CssTask(currentPid, "1", nickname, this).execute();
            }
        }
        new DeviceInfoTask(this).uploadDeviceData(currentPid, currentPid, currentDevice, new OnSyncServerResultListenner() {

            @Override
            public void onResultSuccess(SynchronizedBean bean) {
                dismissProgressDialog();
                ToastUtil.show(DeviceInfoActivity.this, R.string.upload_suc);
            }

            @Override
            public void onResultFail() {
                dismissProgressDialog();
                ToastUtil.show(DeviceInfoActivity.this, R.string.upload_fail);
            }
        }).execute();

    }

    /**
     * 0 shutdown
     */
    @Override
    public void onCommandSendByServer(int cmdLongConn) {
        // Only the remote shutdown command is handled; other commands are ignored.
        if (cmdLongConn == CMDLongConn.CMD_REMOTE_SHUTDOWN) {
            shutdownByServer();
        }
    }

    /**
     * Asks the user to confirm, then starts RemoteShutdown for this device id.
     */
    private void shutdownByServer() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.remote_shutdown);
        dialog.setMessage(R.string.shutdown_warn);
        dialog.setPositiveButton(v -> {
            new RemoteShutdown(getBaseContext(), currentPid).execute();
            dialog.dismiss();
        });
    }

    @Override
    public void onCommandSendBySMS(int cmdLongConn) {
        if (cmdLongConn == CMDLongConn.CMD_REMOTE_SHUTDOWN) {
            shutdownBySMS(cmdLongConn);
        }
    }

    @Override
    public void onNetworkError() {
        // Shown when IsCMDLongConnTask reports a network error; no command is sent.
        ToastUtil.show(this, R.string.check_network);
    }

    /**
     * Same confirmation as the server path, but the command goes out as the SMS text
     * "POWER_OFF:NOW".
     */
    private void shutdownBySMS(final int cmdLongConn) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.remote_shutdown);
        dialog.setMessage(R.string.shutdown_warn);
        dialog.setPositiveButton(v -> {
            sendCodeBySms("POWER_OFF:NOW", cmdLongConn);
            dialog.dismiss();
        });
    }


    /**
     * 发送命令短信
     *
     * @param msg        短信内容
     * @param cmdLongConn 操作类型
     */
    public void sendCodeBySms(String msg, int cmdLongConn) {
        // Needs the device's SIM number saved in preferences for this id; without it nothing is
        // sent. The bundle carries the command and SMS_CMD_TAG so that onSendSMSResult can match
        // the result.
        String deviceSimCode = SPUtils.getDeviceSimCode(this, currentPid);
        if (!TextUtils.isEmpty(deviceSimCode)) {
            Bundle data = new Bundle();
            data.putInt("cmd", cmdLongConn);
            data.putString("tag", SMS_CMD_TAG);
            try {
                LogUtils.e("---sendSMSToWatch", "simCode: " + deviceSimCode + "msg: " + msg);
                TelUtils.sendSMSToWatch(this, deviceSimCode, msg, data);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            ToastUtil.show(getBaseContext(), R.string.sending_command);
        } else {
            ToastUtil.show(this, R.string.send_fail_no_dev_phone);
        }
    }

    @Override
    public void onSendSMSResult(boolean isSuccess, String action, Bundle bundle) {
        // Results from other senders carry a different tag and are ignored.
        String tag = bundle.getString("tag");
        if (SMS_CMD_TAG.equals(tag)) {
            if (isSuccess) {
                int cmd = bundle.getInt("cmd");
                // The success toast needs a delivered report for the shutdown command, so a report
                // with any other action stays silent; every failure report shows
                // command_send_fail.
                if (TelUtils.ACTION_SMS_DELIVERED.equals(action) && CMDLongConn.CMD_REMOTE_SHUTDOWN == cmd) {
                    ToastUtil.show(getBaseContext(), R.string.command_sent_suc);
                }
            } else {
                ToastUtil.show(getBaseContext(), R.string.command_send_fail);
            }
        }

    }
}
