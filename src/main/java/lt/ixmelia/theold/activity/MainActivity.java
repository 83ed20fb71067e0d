/*
 * Runs the main map screen of a device-tracking app for a signed-in account. A drawer lists the
 * account's devices in draggable groups, a map fragment shows their markers, and toolbar buttons
 * send normal-location and SOS commands to the selected device. A command first goes through
 * IsCMDLongConnTask and is then sent either by a server task or by SMS to the device's SIM. Either
 * path ends by asking the bound ElderLocService to poll for location after a delay. The location
 * beans that come back through serviceLocation carry the command name and token, and these drive
 * the busy flag, the locate animation and the SOS button. The current device id and user info live
 * in BearApplication, while command state is kept in fields such as isStartCommand, cmdToken and
 * reGetCmdCount.
 */
package lt.ixmelia.theold.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galvivex.GroupDrag;
import com.galvivex.InitDragViewUtils;
import com.galvivex.OnListItemActiveListener;
import com.zendatro.API.CSSApi;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.AccountInfoTask;
import lt.ixmelia.theold.asynctask.CancelSosByServer;
import lt.ixmelia.theold.asynctask.CssTimezoneTask;
import lt.ixmelia.theold.asynctask.DownloadImageFileTask;
import lt.ixmelia.theold.asynctask.GetSendSmsTokenTask;
import lt.ixmelia.theold.asynctask.IsCMDLongConnTask;
import lt.ixmelia.theold.asynctask.StartNormalLocTask;
import lt.ixmelia.theold.asynctask.StartSOSLocTask;
import lt.ixmelia.theold.asynctask.StartWifiLocTask;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.broadcast.ElderLocService;
import lt.ixmelia.theold.broadcast.PushCotrol;
import lt.ixmelia.theold.broadcast.PushReceiver;
import lt.ixmelia.theold.dialog.BaseDialogNoTitle;
import lt.ixmelia.theold.dialog.RuntimePermissionAskDialog;
import lt.ixmelia.theold.fragment.MenuDialogFragment;
import lt.ixmelia.theold.fragment.RealTimeTrackGoogleFragment;
import lt.ixmelia.theold.interf.OnCmdResultListener;
import lt.ixmelia.theold.interf.OnDownloadDeviceResultListener;
import lt.ixmelia.theold.interf.OnDownloadImageFileListener;
import lt.ixmelia.theold.interf.OnRealTimeTrackItemClickListener;
import lt.ixmelia.theold.interf.OnServiceLocationListener;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.netUtils.CMDLongConn;
import lt.ixmelia.theold.netUtils.DevListUtil;
import lt.ixmelia.theold.netUtils.PushManage;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LocationUtils;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.NotifyUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.TelUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.utils.Utils;

/**
 * Implements the listeners for the map fragment, the drawer list, device downloads, the location
 * service, the long-connection check and AMap geocoding, so each asynchronous result lands in one
 * of the methods of this class.
 */
public class MainActivity extends PushCenterActivity implements OnRealTimeTrackItemClickListener, View.OnClickListener, OnListItemActiveListener, OnDownloadDeviceResultListener, OnServiceLocationListener, IsCMDLongConnTask.onTcpStateListener, GeocodeSearch.OnGeocodeSearchListener {
/**
 * Number of stale location replies tolerated per command: checkCurrentDeviceLocationBean counts
 * reGetCmdCount down from this value and gives up once it reaches zero.
 */
private static final int GETCMDCOUNT = 5;
/**
 * Tag put into the bundle of each SMS command sent from here, so onSendSMSResult can tell these
 * sends apart from others.
 */
private static final String SMS_CMD_TAG=MainActivity.class.getSimpleName();
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before polling the device after a command was accepted (20 s).
     */
    private static final long GET_LOC_DELAY_TIME = 20 * 1000;
    /**
     * Polling interval while SOS is active (10 s), passed to getGpsLoc in sosIsStart.
     */
    private static final long SOS_LOC_LOOP_TIME = 10 * 1000;
    /**
     * Groups shown in the drawer; when BearApplication.hasUndefinedGroup is true, index 0 holds
     * the default group of ungrouped devices.
     */
    private final ArrayList<GroupDrag> devGroupDrags = new ArrayList<>();
    MenuDialogFragment mMenuDialogFragment;
    FragmentTransaction transaction;
    public boolean isSosStart;
    /**
     * Device ids whose SOS is active; sosIsStart adds an id only if absent, and sosIsCancel
     * removes it.
     */
    public ArrayList<String> sosStart=new ArrayList<String>();
    private boolean isStartCommand;//是否启动命令功能  点普通定位/sos定位/取消sos后为true  　收到结果后为false
    private boolean isLogin;//是否是登录过的  登录过的状态下才能用  定位 ,sos ,历史
    private GeocodeSearch geocoderSearch;
    private DrawerLayout mDrawerLayout;
    private TextView mTvNotification;
    private TextView mDevName;
    private TextView mDevLocTime;
    private ImageView mImgBtnLoc, mImgBtnSos, mImgBtnHis;
    private TextView mTvAddress;
    private ActionBarDrawerToggle mDrawerToggle;
    private InitDragViewUtils dragViewUtils;
    private RealTimeTrackGoogleFragment realTimeTrackFragment;
    private ImageView mImgUserHead;
    private TextView mTvUserName;
    private TextView mTvUserPhone;
    private UserInfo currentUserInfo;
    private long exitTime;
    private PushReceiver receiver;
    private TextView longtoast;
    /**
     * True from the tap on cancel SOS until a cancel reply reaches sosIsCancel; it blocks repeated
     * cancel taps and keeps the wait icon on the SOS button.
     */
    private boolean waittingCancelSos;
    /**
     * Token of the last accepted command; location beans whose token sorts lower by
     * String.compareTo are treated as replies to older commands. It is reset to "0" when retries
     * run out.
     */
    private String cmdToken = "0";
    /**
     * Remaining stale-reply retries; it is reset to GETCMDCOUNT only when they are used up.
     */
    private int  reGetCmdCount=GETCMDCOUNT;

    private ProgressDialog progressDialog;
    private ProgressDialog progressDialog1;
    /**
     * Request code checked in onActivityResult.
     */
    private int reqCode = 1;
    /**
     * Set in onResume and cleared in onPause; serviceLocation drops results while it is false.
     */
    private boolean isOnResume = false;
    private AnimationDrawable animNormalLoc;
    private ElderLocService elderLocService;
    private View mRlNotification;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * elderLocService stays null until onServiceConnected; once bound, this activity becomes the
     * service's location listener and receives serviceLocation calls.
     */
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            elderLocService = ((ElderLocService.ElderLocBinder) service).getService();
            LogUtils.e(TAG, "onServiceConnected");
            elderLocService.setOnLocationListener(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Views and the map fragment are always built, but push binding, the location service, the
     * loading dialog and push-intent handling only run for a logged-in account. progressDialog1
     * stays up until one of the onDevListResult callbacks dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BearApplication.getInstance().addActivity(this);
        isLogin = SPUtils.getIsLogin(this);
        initToolbarAndDrawerLayout();
        initView();
        initFragment();
        if (isLogin) {
            progressDialog1 = ProgressDialog.show(MainActivity.this, "\n" + getString(R.string.loading), getString(R.string.waitting));
            // Registers this install's push registration id with the server on each logged-in
            // start.
            new PushManage().executeBindPush(MainActivity.this, JPushInterface.getRegistrationID(MainActivity.this));
            receiver = new PushReceiver(this);
            bindLocService();
            Intent intent = getIntent();
            boolean hasIntent = intent != null;
            LogUtils.w("Mainactivity Oncreat", "hasIntent =" + hasIntent);
            if (hasIntent) {
                final String devId = intent.getStringExtra(PushCotrol.EXTRA_KEY_DEVID);
                if (!TextUtils.isEmpty(devId)) {
                    // The device id from a launching push intent is applied one second later,
                    // posted on a toolbar view, so that changeCurrentPid, which calls into the map
                    // fragment, runs after the rest of startup.
                    mImgBtnHis.postDelayed(() -> {
                        changeCurrentPid(devId);
                        onIntent(intent);
                    }, 1000);
                }
            }
            //存储时区
            if (SPUtils.getCssTimezone(this) == null) {
                // The server timezone is fetched only while none is stored.
                new CssTimezoneTask(this).execute();
            }
            // ZONE_OFFSET is in milliseconds, so dividing by 60, 60 and 1000 gives hours: an
            // offset of 28800000 ms logs 8.
            Log.i("Calendar", "zone =" + Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 60 / 60 / 1000);
        }

    }




    /**
     * Asks the server for a Wi-Fi based location of the current device; it is called from
     * checkCurrentIdAndStartWifiLoc.
     */
    private void startGetWifiLoc() {
        StartWifiLocTask startWifiLocTask = new StartWifiLocTask(this, BearApplication.getInstance().getCurrentId());
        startWifiLocTask.execute();
    }

    /**
     * Handles push intents while the activity already exists: here the device from the extra
     * becomes current right away, with no delay, and the intent is then passed to onIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e(TAG, "onNewIntent");
        String devId = intent.getStringExtra(PushCotrol.EXTRA_KEY_DEVID);
        if (!TextUtils.isEmpty(devId)) {
            changeCurrentPid(devId);
            onIntent(intent);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 666 is the one onCallToCurrentDevice uses for CALL_PHONE. For SEND_SMS the request
        // code is the command type that onCommandSendBySMS passed in, so it goes straight back to
        // showSendMsgByPhoneDialog. Only the first permission in the result is checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty arrays
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (requestCode == 666 && Manifest.permission.CALL_PHONE.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onCallToCurrentDevice();
        } else if (Manifest.permission.SEND_SMS.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showSendMsgByPhoneDialog(requestCode);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binding is released in onDestroy.
     */
    private void bindLocService() {
        bindService(new Intent(this, ElderLocService.class), conn, BIND_AUTO_CREATE);
    }

    /**
     * Puts a new map fragment into the container and keeps it in realTimeTrackFragment for direct
     * calls such as updateLoc, initCallButton and removeMaker.
     */
    private void initFragment() {
        realTimeTrackFragment = new RealTimeTrackGoogleFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, realTimeTrackFragment);
        fragmentTransaction.commit();
    }


    /**
     * Each resume refreshes the toolbar buttons, the header and the user info for the current
     * device. It also starts a device-list download whose result arrives in the onDevListResult
     * callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
        if (isLogin) {
            checkCurrentIdAndStartWifiLoc(BearApplication.getInstance().getCurrentId());
            LocalBroadcastManager.getInstance(this).
                    registerReceiver(mRegistrationBroadcastReceiver,
                            new IntentFilter("registrationComplete"));
            setUserInfoAndImg();
            setCurrentPidInfo(BearApplication.getInstance().getCurrentId());
            downLoadUserInfo();
            DevListUtil.getInstance().setOnDownloadDevListResultListener(this);
            DevListUtil.getInstance().downloadDevList(this);
            // A device id left in unbindDevId has its marker removed from the map.
            if (!TextUtils.isEmpty(BearApplication.getInstance().unbindDevId)) {
                if (realTimeTrackFragment != null)
                    realTimeTrackFragment.removeMaker(BearApplication.getInstance().unbindDevId);
            }
        }
    }

    @Override
    protected void onPause() {
        isOnResume = false;
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(conn);

        } catch (Exception e) {
        }
    }

    /**
     * With no current device the three toolbar buttons are disabled and show the no-device icon.
     * Otherwise they are enabled with their normal icons, and a Wi-Fi location is requested unless
     * BearApplication reports one already fetched for that id.
     */
    private void checkCurrentIdAndStartWifiLoc(String currentDevId) {
        if (TextUtils.isEmpty(currentDevId)) {
            mImgBtnHis.setClickable(false);
            mImgBtnLoc.setClickable(false);
            mImgBtnSos.setClickable(false);
            mImgBtnHis.setImageResource(R.drawable.icon_toolbar_no_pid);
            mImgBtnLoc.setImageResource(R.drawable.icon_toolbar_no_pid);
            mImgBtnSos.setImageResource(R.drawable.icon_toolbar_no_pid);
        } else {
            mImgBtnHis.setClickable(true);
            mImgBtnLoc.setClickable(true);
            mImgBtnSos.setClickable(true);
            mImgBtnHis.setImageResource(R.drawable.history);
            mImgBtnLoc.setImageResource(R.drawable.icon_normal_loc);
            mImgBtnSos.setImageResource(R.drawable.icon_sos_loc);
            if (!BearApplication.getInstance().isGetWifiLoc(currentDevId)) {
                startGetWifiLoc();
            }
        }
    }

    /**
     * Single path for switching the selected device, used by push intents, drawer clicks and the
     * map fragment: it stores the id in BearApplication, then refreshes the toolbar, the header
     * and the fragment's call button.
     */
    private void changeCurrentPid(String devId) {
        BearApplication.getInstance().setCurrentDeviceId(devId);
        checkCurrentIdAndStartWifiLoc(devId);
        setCurrentPidInfo(devId);
        realTimeTrackFragment.initCallButton(devId);
    }

    /**
     * Fills the header from cached data only: the name from BearApplication, and the time and
     * address from the last location in LocationUtils. The current time is passed to calcTime in
     * seconds (milliseconds divided by 1000). The address text is set later, by
     * onRegeocodeSearched.
     */
    private void setCurrentPidInfo(String pid) {
        if (!TextUtils.isEmpty(pid)) {
            mDevName.setText(BearApplication.getInstance().getDeviceName(pid));
            LocBean locBean = LocationUtils.getInstance().getLastLocation(pid);
            if (locBean != null) {
                mDevLocTime.setText(Utils.calcTime(MainActivity.this, locBean.getTimestamp(), System.currentTimeMillis() / 1000));
                getAddrFromLatLngPoint(new LatLonPoint(locBean.getLatitude(),locBean.getLongitude()));
            } else {
                mDevLocTime.setText("");
                mTvAddress.setText("");
            }
        } else {
            mDevName.setText("");
            mDevLocTime.setText("");
            mTvAddress.setText("");
        }
    }

    /**
     * Rebuilds devGroupDrags from the device list and the account's group string, where groups are
     * separated by '-' and each group's entries by '|', with the group name first. Example:
     * groupinfo "Family|A|B-Work|C" with devices A, B, D gives the default group [D] at index 0,
     * then Family [A, B], then Work [] because C is not in the list. A device counts as grouped if
     * its id appears anywhere in the string.
     */
    private void setGroupData(ArrayList<String> pidList) {
        currentUserInfo = BearApplication.getInstance().getCurrentUserInfo();

        ArrayList<String> devList = new ArrayList<>();
        // A null list, as passed by onDevListResultEmpty, means no devices, so only the groups
        // from groupinfo remain, each of them empty.
        if (pidList != null) {
            devList.addAll(pidList);
        }
        String groupinfo = currentUserInfo.getGroupinfo();
        devGroupDrags.clear();
        ArrayList<String> defGroupDevs = new ArrayList<>();
        for (int i = 0; i < devList.size(); i++) {
            String pid = devList.get(i);
            if (TextUtils.isEmpty(groupinfo)) {
                defGroupDevs.add(pid);
            } else if (!groupinfo.contains(pid)) {
                defGroupDevs.add(pid);
            }
        }
        // The flag records whether index 0 is the default group; onListItemMoveEnd relies on it to
        // drop that group before saving.
        if (defGroupDevs.size() > 0) {
            BearApplication.hasUndefinedGroup = true;
            GroupDrag groupDrag = new GroupDrag(getString(R.string.defGroup), defGroupDevs);
            devGroupDrags.add(groupDrag);
        } else {
            BearApplication.hasUndefinedGroup = false;
        }
        if (!TextUtils.isEmpty(groupinfo)) {
            String[] groups = groupinfo.split("-");
            String groupName = "";
            ArrayList<String> devsInGroup = null;
            for (String group : groups) {
                String[] devinfos = group.split("\\|");
                for (int i = 0; i < devinfos.length; i++) {
                    // The first token of each group starts a new list and gives it its name; later
                    // tokens are kept only if the device is still in the account's list.
                    if (i == 0) {
                        devsInGroup = new ArrayList<>();
                        groupName = devinfos[i];
                    } else {
                        if (devList.contains(devinfos[i])) {
                            devsInGroup.add(devinfos[i]);
                        }
                    }
                }
                GroupDrag groupDrag = new GroupDrag(groupName, devsInGroup);
                devGroupDrags.add(groupDrag);
            }
        }
        LogUtils.e(TAG, "setGroupData GroupDrags = " + devGroupDrags + "  dragViewUtils:" + dragViewUtils);
        if (dragViewUtils != null) {
            dragViewUtils.setData(devGroupDrags);
        }

    }


    /**
     * Downloads only when BearApplication reports the user info as needing an update. The account
     * name sent is the account id with a fixed mail suffix removed. On success the header is
     * redrawn and, if the profile names an avatar file, that file is downloaded.
     */
    private void downLoadUserInfo() {
        boolean isNeedUpdateUserInfo = BearApplication.getInstance().isNeedUpdateUserInfo();
        if (isNeedUpdateUserInfo) {
            String accName = currentUserInfo.getAccID().replace("@vendor-mail.example", "");
            new AccountInfoTask(this).downloadUserData(accName, new OnSyncServerResultListenner() {
                @Override
                public void onResultSuccess(SynchronizedBean bean) {
                    UserInfo userInfo = (UserInfo) bean;
                    if (userInfo != null) {
                        setUserInfoAndImg();
                        String headImgFile = userInfo.getImg_r();
                        LogUtils.e(TAG, "headImgFile=" + headImgFile);
                        if (!TextUtils.isEmpty(headImgFile)) {
                            downloadUserImgFile(userInfo, headImgFile);
                        }

                    }
                }

                @Override
                public void onResultFail() {

                }
            }).execute();
        }
    }

    /**
     * Requests the avatar file named by the profile, with the user's phone as the file name and
     * marked as a private file. On success the bitmap is loaded from the returned path and
     * replaces the header image.
     */
    private void downloadUserImgFile(final UserInfo userInfo, String headImgFile) {
        DownloadParam downloadParams = new DownloadParam();
        downloadParams.deviId = "YOUR_CSS_APP_ID";
        downloadParams.fn = userInfo.getPhone();
        downloadParams.r = headImgFile;
        downloadParams.src = "0";
        downloadParams.share = FileEnum.PRIVATEFILE;
        new DownloadImageFileTask(this, downloadParams, new OnDownloadImageFileListener() {
            @Override
            public void onDownloadImgSuc(String path) {
                Bitmap headIconBitmap = BitmapUtil.getBitmapFromSdCard(getBaseContext(), path);
                LogUtils.e(TAG, "headIconBitmap=" + headIconBitmap);
                if (headIconBitmap != null) {
                    mImgUserHead.setImageBitmap(headIconBitmap);
                }
            }

            @Override
            public void onDownloadImgFail() {

            }
        }).execute();
    }

    /**
     * Draws the drawer header from BearApplication's current user: a "not set" text when there is
     * no name, the phone only when present, and the avatar looked up by phone, or the default head
     * icon when none is found.
     */
    private void setUserInfoAndImg() {
        currentUserInfo = BearApplication.getInstance().getCurrentUserInfo();
        String phone = currentUserInfo.getPhone();
        String userName = currentUserInfo.getAccName();
        if (TextUtils.isEmpty(userName)) {
            mTvUserName.setText(R.string.not_set);
        } else {
            mTvUserName.setText(userName);
        }

        if (!TextUtils.isEmpty(phone)) {
            mTvUserPhone.setText(phone);
        }
        Bitmap headIconBitmap = BitmapUtil.getBitmapFromSdCard(this, phone);
        if (headIconBitmap != null) {
            mImgUserHead.setImageBitmap(headIconBitmap);
        } else {
            mImgUserHead.setImageResource(R.drawable.icon_head_device_default);
        }
    }

    /**
     * Binds views once. When logged out, the locate, SOS and history buttons and their labels are
     * hidden and get no click listener. The drag list is set up with devGroupDrags still empty;
     * setGroupData fills it later.
     */
    private void initView() {
        findViewById(R.id.linearLayout_dev).setOnClickListener(this);
        mDevName = findViewById(R.id.text_dev_name);
        mTvNotification = (TextView) findViewById(R.id.tv_notification);
        mTvNotification.setOnClickListener(this);
        mRlNotification = findViewById(R.id.rl_notification);
        findViewById(R.id.img_close_notification).setOnClickListener(this);
        mTvAddress = ((TextView) findViewById(R.id.tv_addr));
        mDevLocTime = ((TextView) findViewById(R.id.text_loc_time));
        longtoast = ((TextView) findViewById(R.id.longtoast));
        mImgBtnLoc = ((ImageView) findViewById(R.id.toolbar_loc));
        mImgBtnSos = ((ImageView) findViewById(R.id.toolbar_sos));
        mImgBtnHis = ((ImageView) findViewById(R.id.toolbar_history));
        if (isLogin) {
            mImgBtnLoc.setOnClickListener(this);
            mImgBtnSos.setOnClickListener(this);
            mImgBtnHis.setOnClickListener(this);
        } else {
            mImgBtnLoc.setVisibility(View.GONE);
            mImgBtnSos.setVisibility(View.GONE);
            mImgBtnHis.setVisibility(View.GONE);
            findViewById(R.id.toolbar_loc_word).setVisibility(View.GONE);
            findViewById(R.id.toolbar_sos_word).setVisibility(View.GONE);
            findViewById(R.id.toolbar_history_word).setVisibility(View.GONE);
        }
        findViewById(R.id.menuheader).setOnClickListener(this);
        mImgUserHead = ((ImageView) findViewById(R.id.img_user));
        mTvUserName = ((TextView) findViewById(R.id.tv_user_name));
        mTvUserPhone = ((TextView) findViewById(R.id.tv_user_phone));
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        dragViewUtils = InitDragViewUtils.init(this);
        dragViewUtils.setOnListItemActiveListener(this);
        dragViewUtils.setRecycleView(mRecyclerView);
        //获取分组数据 并设置进来
        dragViewUtils.setGroup(devGroupDrags);
        dragViewUtils.processUIandLogic();

        View adddev = findViewById(R.id.adddev);
        View addgroup = findViewById(R.id.addgroup);
        View bottomabout = findViewById(R.id.bottomabout);
        View bottomlogout = findViewById(R.id.bottomlogout);
        // The bind-device, group and sign-out items appear only when logged in, while About is
        // always set up.
        if (isLogin) {
            initBottomMenuItem(adddev, R.drawable.icon_add, getString(R.string.bind_dev));
            initBottomMenuItem(addgroup, R.drawable.icon_group, getString(R.string.group_mana));
            initBottomMenuItem(bottomlogout, R.drawable.icon_logout, getString(R.string.signout));
        } else {
            adddev.setVisibility(View.GONE);
            addgroup.setVisibility(View.GONE);
            bottomlogout.setVisibility(View.GONE);
        }
        initBottomMenuItem(bottomabout, R.drawable.icon_about, getString(R.string.about));

    }

    /**
     * Each bottom menu item is an included layout with item_img and item_name children, and its
     * clicks are handled by onClick here.
     */
    private void initBottomMenuItem(View view, int srcImgId, String name) {
        view.setOnClickListener(this);
        ImageView imgItem = (ImageView) view.findViewById(R.id.item_img);
        TextView tvName = (TextView) view.findViewById(R.id.item_name);
        imgItem.setImageResource(srcImgId);
        tvName.setText(name);
    }

    /**
     * The drawer toggle links the toolbar's home button to the drawer, and syncState makes the
     * icon match the drawer's current open or closed state.
     */
    private void initToolbarAndDrawerLayout() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolBar, R.string.drawer_open, R.string.drawer_close);
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Locate and SOS share the isStartCommand busy flag, so a new
        // command is refused with a toast while another is pending.
        int id = v.getId();
        if (R.id.menuheader == id) {
            //判断登录状态
            if (isLogin) {
                Intent intent = new Intent(this, MoreSetActivity.class);
                intent.putExtra("extra", 0);
                startActivity(intent);
            } else {
                ToastUtil.show(getApplicationContext(), R.string.pls_log_in_acc);
            }


        } else if (R.id.linearLayout_dev == id) {
            startActivity(new Intent(this, DeviceInfoActivity.class));
        } else if (R.id.adddev == id) {
            startActivity(new Intent(this, AddNewDeviceActivity.class));
        } else if (R.id.addgroup == id) {
            // The group manager receives the current groups, including the default group when
            // there is one.
            startActivity(new Intent(this, GroupManagerActivity.class).putParcelableArrayListExtra("group", devGroupDrags));
        } else if (R.id.img_close_notification == id) {
            // Closing the notification bar hides it and opens the log screen.
            mRlNotification.setVisibility(View.GONE);
            startActivity(new Intent(this, LogsActivity.class));
        } else if (R.id.bottomabout == id) {
            Intent intent = new Intent(this, MoreSetActivity.class);
            intent.putExtra("extra", 1);
            startActivity(intent);
        } else if (R.id.bottomlogout == id) {
            signout();

        } else if (R.id.toolbar_loc == id) {//普通定位
            if (isLogin) {
                if (isStartCommand) {
                    ToastUtil.show(this, R.string.excutting_command);
                } else {
                    showLongToast(Color.BLUE, R.string.start_tracking);
                    startNormalLocAnim();
                    startCommand(CMDLongConn.CMD_NORMAL_LOC);
                }
            } else {
                ToastUtil.show(getApplicationContext(), R.string.pls_log_in_acc);
            }


        } else if (R.id.toolbar_sos == id) {//sos定位
            if (isLogin) {
                // The SOS button has three states: when idle a tap starts SOS, when active it
                // sends a cancel and shows the wait icon, and when active with a cancel pending
                // further taps are ignored.
                if (!isSosStart) {
                    if (isStartCommand) {
                        ToastUtil.show(this, R.string.excutting_command);
                    } else {
                        showLongToast(Color.RED, R.string.starting_sos_tracking);
                        mImgBtnSos.setImageResource(R.drawable.cancel_sos);
                        startCommand(CMDLongConn.CMD_SOS_LOC);
                    }
                } else if (!waittingCancelSos) {
                    showLongToast(Color.RED, R.string.stopping_sos_tracking);
                    mImgBtnSos.setImageResource(R.drawable.cancel_sos_wait);
                    waittingCancelSos = true;
                    cancelSosByServer();
                }
            } else {
                ToastUtil.show(getApplicationContext(), R.string.pls_log_in_acc);
            }


        } else if (R.id.toolbar_history == id) {
            if (isLogin) {
                startActivity(new Intent(this, HistoryActivity.class));// 历史界面
            } else {
                ToastUtil.show(getApplicationContext(), R.string.pls_log_in_acc);
            }

        }
    }

    /**
     * Sends cancel-SOS through the server. Success only means the request went out, so
     * waittingCancelSos stays true until a cancel reply arrives in a location bean and sosIsCancel
     * clears it. The no-money and failure results restore the cancel icon and allow another try.
     */
    private void cancelSosByServer() {
        CancelSosByServer cancelSosByServer = new CancelSosByServer(this, BearApplication.getInstance().getCurrentId(), new OnCmdResultListener() {
            @Override
            public void onResultNoMoney() {
                dimissLongToast();
                mImgBtnSos.setImageResource(R.drawable.cancel_sos);
                waittingCancelSos = false;
                ToastUtil.show(MainActivity.this, R.string.nomoney);
            }

            @Override
            public void onResultSuccess(Object obj) {
                //发送取消命令成功
                waittingCancelSos = true;
            }

            @Override
            public void onResultFailed(int responeCode) {
                dimissLongToast();
                mImgBtnSos.setImageResource(R.drawable.cancel_sos);
                waittingCancelSos = false;
                ToastUtil.show(MainActivity.this, String.format(getString(R.string.cancel_sos_fail), responeCode + ""));
            }
        });
        cancelSosByServer.execute();
    }

    /**
     * This activity is passed as the task's onTcpStateListener, so the outcome of the connection
     * check comes back to the listener methods of this class together with the command type.
     */
    private void startCommand(int commandType) {
        IsCMDLongConnTask isCMDLongConnTask = new IsCMDLongConnTask(this, BearApplication.getInstance().getCurrentId(), this);
        isCMDLongConnTask.execute(commandType);
    }

    /**
     * When push is bound, the account is cleared only after the server confirms the unbind with
     * 200. A result of -1 shows a network toast and any other code shows a sign-out failure, and
     * in both cases the user stays logged in.
     */
    private void signout() {
        //判断push绑定状态
        boolean storeIsBindPush = SPUtils.getIsBindPush(this);
        if (storeIsBindPush) {
            new PushManage().executeUnBindPush(this, (context, resultCode, body) -> {
                if (resultCode == 200) {
                    exit();
                } else if (resultCode == -1) {
                    ToastUtil.show(MainActivity.this, R.string.check_network);
                } else {
                    ToastUtil.show(MainActivity.this, R.string.signout_fail);
                }
            });
        } else {
            exit();
        }
    }

    /**
     * Clears the API cache, the app state and the stored login and push flags, then opens the
     * login screen and finishes, so isLogin reads false on the next start.
     */
    private void exit() {
        CSSApi.clearCache(this);
        BearApplication.getInstance().clean();
        HttpUtils.newInstance(this).nullCssApi();
        SPUtils.storeIsBindPush(this, false);
        SPUtils.storeAccountName(this, "");
        SPUtils.storeIsLogin(this, false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Back closes the drawer first, then the menu fragment. When logged in, leaving takes two
     * presses within 2000 ms: the first shows a toast and records exitTime, and the second cancels
     * all notifications and ends the process. When logged out, back falls through to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.mDrawerLayout.isDrawerVisible(Gravity.START)) {
                this.mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            }
            if (mMenuDialogFragment != null && mMenuDialogFragment.isVisible()) {
                mMenuDialogFragment.dismiss();
                return true;
            }
            if (isLogin) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    ToastUtil.show(this, R.string.press_again_to_exit);
                    exitTime = System.currentTimeMillis();
                    return true;
                } else {
                    try {
                        ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    } catch (Exception e) {

                    }
                    System.exit(0);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when a drag ends. It serializes the groups, without the default group at index 0,
     * into the account's group string and uploads it. On success setGroupData rebuilds the drawer
     * from DevListUtil's device ids; on failure only a toast is shown, and the new group string
     * stays in currentUserInfo.
     */
    @Override
    public void onListItemMoveEnd(int fromParentIndex, int fromChildIndexOfParent, int toParentIndex) {
        //获取数据 重组工作 并且 设置最后的groupInfo
        LogUtils.e(TAG, devGroupDrags.toString() + "");

        ArrayList<GroupDrag> saveGroupDrags = new ArrayList<>();
        saveGroupDrags.addAll(devGroupDrags);

        if (saveGroupDrags.size() > 0 && BearApplication.hasUndefinedGroup) {
            saveGroupDrags.remove(0);
        }
        String groupInfo = Utils.getGroupInfoFromList(saveGroupDrags);
        LogUtils.e(TAG, "groupInfo:" + groupInfo);
        showOrHideProgressDialog(true, R.string.waitting);
        currentUserInfo.setGroupinfo(groupInfo);
        String accName = currentUserInfo.getAccID().replace("@vendor-mail.example", "");
        new AccountInfoTask(this).uploadUserData(accName, currentUserInfo, new OnSyncServerResultListenner() {
            @Override
            public void onResultSuccess(SynchronizedBean result) {
                showOrHideProgressDialog(false, 0);
                setGroupData(DevListUtil.getInstance().getPidList());
            }

            @Override
            public void onResultFail() {
                showOrHideProgressDialog(false, 0);
                ToastUtil.show(MainActivity.this, R.string.upload_fail);
            }
        }).execute();
    }

    /**
     * Reuses a single dialog instance, which is made non-cancelable each time it is shown; hiding
     * does nothing when it isn't showing.
     */
    private void showOrHideProgressDialog(boolean show, int pleaseWait) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(pleaseWait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                progressDialog.setMessage(getString(pleaseWait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Dismisses the startup loading dialog, rebuilds the groups and, if the service is already
     * bound, starts location polling for every listed device.
     */
    @Override
    public void onDevListResultSuc(final ArrayList<String> pidList) {
        if (progressDialog1 != null && progressDialog1.isShowing()) {
            progressDialog1.dismiss();
        }
        setGroupData(pidList);
        if (elderLocService != null) {
            elderLocService.startGetLocFromPidList(pidList);
        }
    }

    /**
     * An empty list still rebuilds the groups, so the drawer shows no devices.
     */
    @Override
    public void onDevListResultEmpty() {
        if (progressDialog1 != null && progressDialog1.isShowing()) {
            progressDialog1.dismiss();
        }
        setGroupData(null);
    }

    /**
     * On failure the current groups are left as they are.
     */
    @Override
    public void onDevListResultFail(int cssResultCode) {
        if (progressDialog1 != null && progressDialog1.isShowing()) {
            progressDialog1.dismiss();
        }
        ToastUtil.show(this, R.string.download_dev_list_fail);
    }

    /**
     * Redraws the header only when the downloaded device is the current one, while the drawer list
     * is redrawn in every case; both updates are posted through runOnUiThread.
     */
    @Override
    public void downloadDeviceInfoSuc(final Device device) {
        LogUtils.e(TAG, "device:" + device + "    currentId:" + BearApplication.getInstance().getCurrentId());
        if (BearApplication.getInstance().getCurrentId().equals(device.getDevID())) {
            runOnUiThread(() -> setCurrentPidInfo(device.getDevID()));
        }
        runOnUiThread(() -> dragViewUtils.notifyAllChange());

    }

    @Override
    public void downloadDeviceInfoFail(String pid, int code) {

    }

    @Override
    public void downloadDeviceImgSuc(String pid, Bitmap img) {

    }


    @Override
    public void downloadDeviceImgFail(String pid, int code) {

    }

    // pid的item 在 FB的点击事件  或者  DrawLayout的列表item 的点击事件
    public void onDeviceItemClick(String pid) {
        // Besides switching the device, moves the map camera to it and closes the drawer if it is
        // open.
        changeCurrentPid(pid);
        realTimeTrackFragment.updateCameraToDevice(pid);
        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void onDeviceItemInfoClick(String pid) {
        // Selects the device first, so the info screen opens on it.
        onDeviceItemClick(pid);
        startActivity(new Intent(this, DeviceLocInfoActivity.class));
    }

    // 获取定位信息
    @Override
    public void serviceLocation(final String pid, final LocBean locBean) {
        // Results are dropped while paused, and the next onResume redraws the header from the
        // cached last location instead.
        if (!isOnResume) return;
        if (!TextUtils.isEmpty(pid) && locBean != null) {
            // Only the current device updates the header, the command state and the address, while
            // every device's marker is moved on the map.
            runOnUiThread(() -> {
                if (pid.equals(BearApplication.getInstance().getCurrentId())) {
                    setCurrentPidInfo(pid);
                    checkCurrentDeviceLocationBean(locBean);
                    updateAddress(locBean.getLatitude(),locBean.getLongitude());
                }

                realTimeTrackFragment.updateLoc(pid, locBean);
            });
        }
    }

    private void updateAddress(double latitude,double longitude) {
        getAddrFromLatLngPoint(new LatLonPoint(latitude,longitude));
    }

    /**
     * Reverse geocoding runs asynchronously: the result arrives in onRegeocodeSearched, which
     * writes mTvAddress. The GeocodeSearch is created on first use and reused afterwards.
     */
    public void getAddrFromLatLngPoint(LatLonPoint latLonPoint){
        if (geocoderSearch == null){
            geocoderSearch = new GeocodeSearch(this);
        }
        geocoderSearch.setOnGeocodeSearchListener(this);
        LogUtils.e(TAG, "响应逆地理编码：" + latLonPoint.toString());
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Treats a location bean for the current device as a command reply. An invalid fix (NaN or
     * exactly 0,0) ends any running command. A token lower than cmdToken means a reply to an older
     * command, and the service is asked again after 20 s. Example: with reGetCmdCount at 5, four
     * stale beans bring it to 1, each with a retry; a fifth brings it to 0, which shows the busy
     * toast, resets both counters, stops polling, and still dispatches that bean by its cmd.
     */
    private void checkCurrentDeviceLocationBean(LocBean locBean) {
        if (locBean != null) {
            if (Double.isNaN(locBean.getLatitude()) || Double.isNaN(locBean.getLongitude()) || (locBean.getLatitude() == 0d && locBean.getLongitude() == 0d)) {
                //没有定位　显示0,0 无效定位
                stopNormalLocAnim();
                sosIsCancel("");
                return;
            }
            String token = locBean.getToken();
            String cmd = locBean.getCmd();
            String devid = locBean.getDeviceid();
            // Short-circuit evaluation means the counter drops only for stale tokens; a fresh
            // token leaves it unchanged.
            if (token.compareTo(cmdToken) < 0 && --reGetCmdCount > 0) {//丢弃之前的缓存
                LogUtils.e(TAG, "token 大小：" + token.compareTo(cmdToken) + " 重试：" + reGetCmdCount);
                elderLocService.getGpsLoc(devid, GET_LOC_DELAY_TIME);
                return;
            } else {
                LogUtils.e(TAG, "token 大小：" + token.compareTo(cmdToken) + " 重试：" + reGetCmdCount);
                if (reGetCmdCount <= 0) {
                    ToastUtil.show(this, R.string.device_is_busy_pls_wait);
                    reGetCmdCount = GETCMDCOUNT;
                    cmdToken ="0";
                    stopNormalLocAnim();
                    sosIsCancel("");
                    elderLocService.stopGetGpsLoc();
                }
            }

            // cmd names the command the device answered; values not listed here change nothing.
            switch (cmd) {
                case "normal_loc":
                    hasGetNormalLoc(devid);
                    break;
                case "new_sim_loc":
                    onNewSim(devid);
                    break;
                case "sos_loc":
                    // An SOS reply from a device that Utils.isDevShutdown judges to be off, from
                    // its battery and timestamp, does not turn SOS on.
                    if (!Utils.isDevShutdown(locBean.getBattery(), locBean.getTimestamp())) {
                        sosIsStart(devid);
                    }
                    break;
                case "cancel_sos_loc":
                case "cancel_sos":
                    sosIsCancel(devid);
                    break;
            }
        } else {
            stopNormalLocAnim();
            sosIsCancel("");
        }
    }

    /**
     * A normal-location reply ends that command: the animation stops and the busy flag clears.
     * devid is not used here.
     */
    private void hasGetNormalLoc(String devid) {
        stopNormalLocAnim();
        dimissLongToast();
    }

    /**
     * Marks SOS as active, records the device and polls it every 10 s. If a cancel is pending, the
     * button keeps the wait icon instead of going back to the cancel icon.
     */
    private void sosIsStart(String devid) {
        isStartCommand = true;
        isSosStart = true;
        if (!sosStart.contains(devid)){
            sosStart.add(devid);
        }
        elderLocService.getGpsLoc(devid, SOS_LOC_LOOP_TIME);
        LogUtils.e("yysos", "sosIsStart  waittingCancelSos=" + waittingCancelSos);
        if (!waittingCancelSos) {
            mImgBtnSos.setImageResource(R.drawable.cancel_sos);
            showLongToast(Color.RED, R.string.sos_tracking_active);
        } else {
            mImgBtnSos.setImageResource(R.drawable.cancel_sos_wait);
        }

    }

    /**
     * Resets the SOS flags and the button. An empty devid, as passed for invalid fixes, leaves
     * sosStart unchanged.
     */
    private void sosIsCancel(String devid) {
        dimissLongToast();
        isSosStart = false;
        waittingCancelSos = false;
        LogUtils.e("yysos", "sosIsCancel  waittingCancelSos=" + waittingCancelSos);
        if (sosStart.size()>0&&!TextUtils.isEmpty(devid)){
            sosStart.remove(devid);
        }
        mImgBtnSos.setImageResource(R.drawable.icon_sos_loc);
    }

    @Override
    public void onCurrentDeviceChange(String pid) {
        changeCurrentPid(pid);
    }

    @Override
    public void onCallToCurrentDevice() {
        // On API 23 and later without CALL_PHONE, an explanation dialog is shown first, and
        // agreeing requests the permission with code 666. A grant comes back through
        // onRequestPermissionsResult, which calls this method again.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                RuntimePermissionAskDialog rpad = new RuntimePermissionAskDialog(this);
                rpad.setRuntimePermission(Manifest.permission.CALL_PHONE);
                rpad.setOnAskResult(new RuntimePermissionAskDialog.OnAskResult() {
                    @Override
                    public void onAgree() {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 666);
                    }

                    @Override
                    public void onDisagree() {

                    }
                });
                rpad.show();
                return;
            }
        }
        showCallDeviceDialog(BearApplication.getInstance().getCurrentId());
    }

    @Override
    public void onShowHeartRate() {
        startActivity(new Intent(this, RealHbActivity.class));
    }

    @Override
    public void onShowMessage() {
        // Hides the map's new-message dot before opening the messages screen.
        if (realTimeTrackFragment != null)
            realTimeTrackFragment.hideNewMessageDot();
        startActivity(new Intent(this, InteractiveActivity.class));
    }

    @Override
    public void showMenuDialog() {
        // Places the menu fragment over the whole content view. The same instance is reused, and
        // onKeyDown dismisses it on back.
        transaction = getSupportFragmentManager().beginTransaction();
        if (mMenuDialogFragment == null) {
            mMenuDialogFragment = MenuDialogFragment.newInstance();
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(android.R.id.content, mMenuDialogFragment).commit();

    }


    private void showCallDeviceDialog(final String devId) {
        BaseDialogNoTitle bd=new BaseDialogNoTitle(this);
        bd.setTitle(R.string.prompt);
        String pid = BearApplication.getInstance().getCurrentId();
        BearApplication.getInstance().getDeviceName(pid);
        bd.setMessage(getString(R.string.will_call_watch_by_phone));
        // The SIM number is read from SPUtils only when Call is tapped, and an exception from the
        // call is caught so the dialog still closes.
        bd.setPositiveButton(getString(R.string.call), v -> {
            String code = SPUtils.getDeviceSimCode(this, devId);
            try {
                TelUtils.callToWatch(MainActivity.this, code);
            } catch (Exception e) {
            }
            bd.dismiss();
        });
        bd.setNegativeButton(getString(R.string.cancel), v -> bd.dismiss());
    }

    @Override
    public void onInteractiveMsg(String pid) {
        // After the base class handling, vibrates and marks the device on the map with a
        // new-message dot.
        super.onInteractiveMsg(pid);
        NotifyUtils.vibrate(this);
        if (realTimeTrackFragment != null)
            realTimeTrackFragment.showNewMessageDot(pid);
    }

    @Override
    public void onSystemMsg(String pid, String msg) {
        // Shows the pushed text in the notification bar; closing the bar opens the log screen.
        super.onSystemMsg(pid, msg);
        LogUtils.e(TAG, "onSystemMsg   id=" + pid + "    desc=" + msg);
        if (mTvNotification != null) {
            mTvNotification.setText(getString(R.string.remind_) + msg);
            mRlNotification.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onNormalLoc(String pid) {
        // A push about a command result makes the service fetch the location at once (delay 0)
        // instead of waiting for the scheduled poll.
        super.onNormalLoc(pid);
        LogUtils.e(TAG, "onNormalLoc:" + pid);
        elderLocService.getGpsLoc(pid, 0L);
    }

    @Override
    public void onSOSLoc(String pid) {
        super.onSOSLoc(pid);
        LogUtils.e(TAG, "onSOSLoc");
        elderLocService.getGpsLoc(pid, 0L);
    }

    @Override
    public void onCancelSOS(String pid) {
        super.onCancelSOS(pid);
        LogUtils.e(TAG, "onCancelSOS");
        elderLocService.getGpsLoc(pid, 0L);
    }

    @Override
    public void onCommandSendByServer(int commandType) {
        // Server path for a command after the long-connection check; other command types do
        // nothing.
        switch (commandType) {
            case CMDLongConn.CMD_SOS_LOC:
                startSOSLocByServer();
                break;
            case CMDLongConn.CMD_NORMAL_LOC:
                startNormalLocByServer();
                break;
        }
    }

    private void startSOSLocByServer() {
        // On success the result array holds the device id at index 0 and the command token at
        // index 1. The token is stored before polling so later beans can be matched against it.
        // The no-money and failure results reset the SOS icon and clear the busy flag.
        StartSOSLocTask startSOSLocTask = new StartSOSLocTask(this, BearApplication.getInstance().getCurrentId(), new OnCmdResultListener() {
            @Override
            public void onResultNoMoney() {
                dimissLongToast();
                mImgBtnSos.setImageResource(R.drawable.icon_sos_loc);
                ToastUtil.show(MainActivity.this, R.string.nomoney);
            }

            @Override
            public void onResultSuccess(Object object) {
                //收到指令返回值
                final String[] sosResult = (String[]) object;
                cmdToken = sosResult[1];
                startSosCommandSuccess(sosResult[0]);
            }

            @Override
            public void onResultFailed(int responeCode) {
                dimissLongToast();
                //收到命令失败
                mImgBtnSos.setImageResource(R.drawable.icon_sos_loc);
                ToastUtil.show(MainActivity.this, String.format(getString(R.string.sos_loc_fail), responeCode + ""));
            }
        });
        startSOSLocTask.execute();
    }

    /**
     * Polling starts after 20 s. SOS counts as active only once a bean with cmd sos_loc reaches
     * sosIsStart.
     */
    private void startSosCommandSuccess(String devid) {
        isStartCommand = true;
        mImgBtnSos.setImageResource(R.drawable.cancel_sos);
        //收到命令成功
        elderLocService.getGpsLoc(devid, GET_LOC_DELAY_TIME);
    }

    private void startNormalLocByServer() {
        // Same result layout as the SOS task: device id at index 0, token at index 1.
        StartNormalLocTask startNormalLocTask = new StartNormalLocTask(this, BearApplication.getInstance().getCurrentId(), new OnCmdResultListener() {
            @Override
            public void onResultNoMoney() {
                stopNormalLocAnim();
                dimissLongToast();
                ToastUtil.show(MainActivity.this, R.string.nomoney);
            }

            @Override
            public void onResultSuccess(Object obj) {
                String[] normalResult = (String[]) obj;
                startNormalLocSuccess(normalResult[0], normalResult[1]);
            }

            @Override
            public void onResultFailed(int responeCode) {
                stopNormalLocAnim();
                dimissLongToast();
                ToastUtil.show(MainActivity.this, String.format(getString(R.string.normal_loc_fail), responeCode + ""));
            }
        });
        startNormalLocTask.execute();
    }

    /**
     * Stores the token that later beans are compared against, then polls after 20 s.
     */
    private void startNormalLocSuccess(String devid, String token) {
        isStartCommand = true;
        cmdToken = token;
        elderLocService.getGpsLoc(devid, GET_LOC_DELAY_TIME);

    }

    /**
     * The long toast doubles as the busy indicator: showing it sets isStartCommand, and
     * dimissLongToast clears it.
     */
    private void showLongToast(int color, int info) {
        isStartCommand = true;
        longtoast.setTextColor(color);
        longtoast.setText(info);
        longtoast.setVisibility(View.VISIBLE);
    }

    private void dimissLongToast() {
        isStartCommand = false;
        longtoast.setText("");
        longtoast.setVisibility(View.GONE);
    }

    /**
     * Swaps in the animated drawable and starts it; the cast requires anim_normal_loc to be an
     * AnimationDrawable.
     */
    private void startNormalLocAnim() {
        isStartCommand = true;
        mImgBtnLoc.setImageResource(R.drawable.anim_normal_loc);
        animNormalLoc = (AnimationDrawable) mImgBtnLoc.getDrawable();
        animNormalLoc.start();
    }

    /**
     * Can be called without an earlier start, since the null check skips stop when no animation
     * was created.
     */
    private void stopNormalLocAnim() {
        isStartCommand = false;
        mImgBtnLoc.setImageResource(R.drawable.icon_normal_loc);
        if (animNormalLoc != null) {
            animNormalLoc.stop();
        }
    }


    @Override
    public void onCommandSendBySMS(int commandType) {
        // SMS path. If SEND_SMS is denied, the UI set by the tap is reset before asking. The
        // command type doubles as the permission request code, so onRequestPermissionsResult can
        // reopen the send dialog for the same command.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED) {
                dimissLongToast();
                stopNormalLocAnim();
                mImgBtnSos.setImageResource(R.drawable.icon_sos_loc);
                RuntimePermissionAskDialog rpad = new RuntimePermissionAskDialog(this);
                rpad.setRuntimePermission(Manifest.permission.SEND_SMS);
                rpad.setOnAskResult(new RuntimePermissionAskDialog.OnAskResult() {
                    @Override
                    public void onAgree() {
                        requestPermissions(new String[]{Manifest.permission.SEND_SMS}, commandType);
                    }

                    @Override
                    public void onDisagree() {

                    }
                });
                rpad.show();
                return;
            }
        }
        showSendMsgByPhoneDialog(commandType);
    }

    /**
     * Asks for confirmation before sending; Cancel resets the toast, the animation and the SOS
     * icon that the tap had set.
     */
    private void showSendMsgByPhoneDialog(final int comd) {
        BaseDialogNoTitle bd=new BaseDialogNoTitle(this);
        bd.setTitle(R.string.prompt);
        String pid = BearApplication.getInstance().getCurrentId();
        BearApplication.getInstance().getDeviceName(pid);
        bd.setMessage(getString(R.string.cmd_will_send_by_sms));
        bd.setPositiveButton(getString(R.string.send),v-> {
            sendSmsCommand(comd);
            bd.dismiss();
        });
        bd.setNegativeButton(getString(R.string.cancel),v-> {
            dimissLongToast();
            stopNormalLocAnim();
            mImgBtnSos.setImageResource(R.drawable.icon_sos_loc);
            bd.dismiss();
        });

    }


    /**
     * SOS is sent at once as a fixed text, with a bundle carrying the command, the device and the
     * tag. A normal location first fetches a token from the server, then sends
     * "normal_loc:normal_loc:<token>" with the returned bundle plus the tag. The delivery result
     * comes back in onSendSMSResult.
     */
    private void sendSmsCommand(final int commandType) {
        String code = SPUtils.getDeviceSimCode(this, BearApplication.getInstance().getCurrentId());
        Bundle bundle=null;
        if (commandType == CMDLongConn.CMD_SOS_LOC) {
            bundle=new Bundle();
            bundle.putInt("cmd",commandType);
            bundle.putString("devid", BearApplication.getInstance().getCurrentId());
            bundle.putString("tag", SMS_CMD_TAG);
            TelUtils.sendSMSToWatch(this, code, "Open SOS",bundle);
            showLongToast(Color.RED, R.string.starting_sos_tracking);
            mImgBtnSos.setImageResource(R.drawable.cancel_sos);
        } else {
            showLongToast(Color.BLUE, R.string.start_tracking);
            startNormalLocAnim();
            GetSendSmsTokenTask getSendSmsTokenTask = new GetSendSmsTokenTask(this, code, commandType, BearApplication.getInstance().getCurrentId(), new OnCmdResultListener() {
                @Override
                public void onResultNoMoney() {

                    dimissLongToast();
                    stopNormalLocAnim();
                    ToastUtil.show(MainActivity.this, R.string.nomoney);
                }

                @Override
                public void onResultSuccess(Object object) {
                    Bundle result = (Bundle) object;
                    String simCode = result.getString("simCode", "");
                    String token = result.getString("token", "");
                    // Nothing is sent unless both the SIM code and the token are present.
                    if (!TextUtils.isEmpty(simCode) && !TextUtils.isEmpty(token)) {
                        result.putString("tag", SMS_CMD_TAG);
                        TelUtils.sendSMSToWatch(MainActivity.this, simCode, "normal_loc" + ":normal_loc" + ":" + token,result);
                    }
                }

                @Override
                public void onResultFailed(int responeCode) {
                    dimissLongToast();
                    stopNormalLocAnim();
                    ToastUtil.show(MainActivity.this, String.format(getString(R.string.command_send_fail_code), responeCode + ""));
                }
            });
            getSendSmsTokenTask.execute();
        }
    }

    @Override
    public void onNetworkError() {
        // Resets every command indicator when the connection check fails.
        dimissLongToast();
        stopNormalLocAnim();
        mImgBtnSos.setImageResource(R.drawable.icon_sos_loc);
        ToastUtil.show(MainActivity.this, R.string.check_network);
    }

    @Override
    public void onSendSMSResult(boolean result, String action, Bundle extras) {
        // Handles only bundles carrying this screen's tag. A delivered SMS with a device id
        // continues as the server path would, through the same success methods; a token missing
        // from the bundle defaults to "0". Any failure resets all indicators.
        super.onSendSMSResult(result, action,extras);
        String tag = extras.getString("tag");
        if (SMS_CMD_TAG.equals(tag)) {
            //获得devid  token  cmdtype
            int cmdType = extras.getInt("cmd",-1);
            String devid=extras.getString("devid","");
            final String token = extras.getString("token", "0");
            if (result&&!TextUtils.isEmpty(devid)) {
                if (cmdType==CMDLongConn.CMD_SOS_LOC) {
                    startSosCommandSuccess(devid);
                } else if (CMDLongConn.CMD_NORMAL_LOC == cmdType) {
                    startNormalLocSuccess(devid,token);
                }

            } else {
                dimissLongToast();
                stopNormalLocAnim();
                mImgBtnSos.setImageResource(R.drawable.icon_sos_loc);
                ToastUtil.show(MainActivity.this, R.string.command_send_fail);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for reqCode with RESULT_OK hides the new-message dot.
        if (requestCode == reqCode && resultCode == RESULT_OK) {
            if (realTimeTrackFragment != null)
                realTimeTrackFragment.hideNewMessageDot();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Shows the formatted address on success and a failure text when the result has no
        // address. Error codes give only a toast: 27 shows the network message, 32 the key
        // message, and any other code a generic one.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                mTvAddress.setText(String.format(getString(R.string.addr_), addressName));
                System.out.println(addressName);
            } else {
                mTvAddress.setText(R.string.get_addr_fail);
                ToastUtil.show(MainActivity.this, R.string.get_addr_fail);
            }
        } else if (rCode == 27) {
            ToastUtil.show(MainActivity.this, R.string.check_network);
        } else if (rCode == 32) {
            ToastUtil.show(MainActivity.this, R.string.get_addr_fail_error_key);
        } else {
            ToastUtil.show(MainActivity.this, R.string.get_addr_fail_error_other);
        }
    }

    /**
     * Only reverse lookups are requested, so this forward-geocoding callback does nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }
}
