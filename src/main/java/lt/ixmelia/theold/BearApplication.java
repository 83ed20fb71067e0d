package lt.ixmelia.theold;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.MemberBean;
import lt.ixmelia.theold.bean.ProfileBean;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.db.DeviceDBManager;
import lt.ixmelia.theold.db.ProfileDBManager;
import lt.ixmelia.theold.db.UserInfoDBManager;
import lt.ixmelia.theold.netUtils.DevListUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.PidJudgeUtils;
import lt.ixmelia.theold.utils.SPUtils;

/**
 * 应用入口: 保存会话状态(当前设备、设备/成员/档案缓存、当前用户)和打开的界面
 */
public class BearApplication extends Application {

    private static final String TAG = BearApplication.class.getSimpleName();

    /**
     * Set in onCreate, so getInstance returns null before that.
     */
    private static BearApplication instance;

    /** 设备列表中是否有未分组的设备(默认分组) */
    public static boolean hasUndefinedGroup;

    /** 刚解绑的设备id, 主界面据此移除地图标记 */
    public String unbindDevId = "";

    /**
     * Holds activities passed to addActivity. Destroyed ones are removed by the lifecycle
     * callback.
     */
    private final ArrayList<Activity> activityList = new ArrayList<>();
    /** 本次会话已发过 wifi 定位的设备 */
    private final HashSet<String> wifiLocSet = new HashSet<>();
    /**
     * Number of started but not yet stopped activities.
     */
    private int startedActivities;

    private UserInfo currentUserInfo;
    private boolean isUserInfoUpdated;

    private DeviceDBManager deviceDBManager;
    private UserInfoDBManager userInfoDBManager;
    private ProfileDBManager profileDBManager;

    public static BearApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A new activity starts before the old one stops, so the count does not drop to 0
                // when switching screens.
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removal also covers activities destroyed without finishAllActivities.
                activityList.remove(activity);
            }
        });
    }

    //---------------------------界面管理---------------------------------

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void finishAllActivities() {
        // Loops over a copy, so removal from activityList during finishing cannot break the loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once; later destroy callbacks find nothing to remove.
        activityList.clear();
    }

    /**
     * 应用是否有界面在前台
     */
    public boolean isRunningForeground() {
        return startedActivities > 0;
    }

    /**
     * 退出登录时清空会话缓存
     */
    public synchronized void clean() {
        // Activities, the stored current device id and the databases are not touched here.
        DevListUtil.getInstance().clear();
        wifiLocSet.clear();
        currentUserInfo = null;
        isUserInfoUpdated = false;
        unbindDevId = "";
        hasUndefinedGroup = false;
    }

    //---------------------------当前设备---------------------------------

    public String getCurrentId() {
        return SPUtils.getCurrentDeviceId(this);
    }

    public void setCurrentDeviceId(String pid) {
        SPUtils.storeCurrentDeviceId(this, pid);
    }

    /**
     * 解绑或取消关注成功: 从设备列表中移除
     */
    public synchronized void unbindDeviceSuccess(String pid) {
        DevListUtil devListUtil = DevListUtil.getInstance();
        // The pid is removed from every per-device cache, so getDevice reloads from the database
        // on next use.
        devListUtil.getPidList().remove(pid);
        devListUtil.getDeviceMap().remove(pid);
        devListUtil.getMemberMap().remove(pid);
        devListUtil.getProfileMap().remove(pid);
        devListUtil.getDeviceSupportMap().remove(pid);
        wifiLocSet.remove(pid);
        // Kept so the main screen can drop this device's map marker.
        unbindDevId = pid;
        // When the unbound device is the current one, the current id becomes "".
        if (pid.equals(getCurrentId())) {
            setCurrentDeviceId("");
        }
        LogUtils.e(TAG, "unbindDeviceSuccess " + pid);
    }

    public synchronized boolean isGetWifiLoc(String pid) {
        return wifiLocSet.contains(pid);
    }

    public synchronized void setIsGetWifiLoc(String pid) {
        wifiLocSet.add(pid);
    }

    //---------------------------设备信息---------------------------------

    private DeviceDBManager getDeviceDBManager() {
        // Created lazily. Only synchronized methods call this, so a single instance is made.
        if (deviceDBManager == null) {
            deviceDBManager = new DeviceDBManager(this);
        }
        return deviceDBManager;
    }

    /**
     * 设备信息, 先取内存再取数据库, 不会返回null
     */
    public synchronized Device getDevice(String pid) {
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().getDeviceMap();
        Device device = deviceMap.get(pid);
        if (device == null) {
            // The database result is cached, so later calls skip the query.
            device = getDeviceDBManager().queryDeviceInfo(pid);
            deviceMap.put(pid, device);
        }
        return device;
    }

    public synchronized void updateDevice(Device device) {
        DevListUtil.getInstance().getDeviceMap().put(device.getDevID(), device);
        getDeviceDBManager().saveToDB(device);
    }

    /**
     * 设备昵称, 未设置时为设备id
     */
    public String getDeviceName(String pid) {
        String name = getDevice(pid).getDevName();
        // A null or empty name falls back to the pid.
        return TextUtils.isEmpty(name) ? pid : name;
    }

    public synchronized int getDeviceSupport(String pid) {
        HashMap<String, Integer> supportMap = DevListUtil.getInstance().getDeviceSupportMap();
        Integer support = supportMap.get(pid);
        if (support == null) {
            // Computed from the pid alone and cached until unbind removes it.
            support = PidJudgeUtils.getSupport(pid);
            supportMap.put(pid, support);
        }
        return support;
    }

    //---------------------------档案信息---------------------------------

    private ProfileDBManager getProfileDBManager() {
        if (profileDBManager == null) {
            profileDBManager = new ProfileDBManager(this);
        }
        return profileDBManager;
    }

    public synchronized ProfileBean getProfileBean(String pid) {
        HashMap<String, ProfileBean> profileMap = DevListUtil.getInstance().getProfileMap();
        ProfileBean bean = profileMap.get(pid);
        if (bean == null) {
            // Unlike getDevice, a database result is not cached; only updateProfile fills the map.
            bean = getProfileDBManager().queryProfileBean(pid);
        }
        return bean;
    }

    public synchronized void updateProfile(ProfileBean bean) {
        DevListUtil.getInstance().getProfileMap().put(bean.getPid(), bean);
        getProfileDBManager().saveToDB(bean);
    }

    //---------------------------成员信息---------------------------------

    public synchronized HashMap<String, MemberBean> getMemberMap(String pid) {
        return DevListUtil.getInstance().getMemberMap().get(pid);
    }

    public synchronized void updateMemberMap(String pid, HashMap<String, MemberBean> memberMap) {
        DevListUtil.getInstance().getMemberMap().put(pid, memberMap);
    }

    public synchronized void updateMemberMapRelation(String pid, String account, String relation) {
        // Does nothing when the device has no such member.
        MemberBean bean = findMember(getMemberMap(pid), account);
        if (bean != null) {
            bean.setRelation(relation);
        }
    }

    /**
     * 成员对设备的称呼; 参数顺序可为 (账号, 设备id) 或 (设备id, 账号)
     */
    public synchronized String getRelation(String first, String second) {
        HashMap<String, HashMap<String, MemberBean>> allMembers = DevListUtil.getInstance().getMemberMap();
        // Whichever argument is a key of the member map is taken as the pid. If neither is, second
        // is. For example, ("acc", "p1") gives pid "p1" when "acc" is not a key.
        String pid = allMembers.containsKey(first) ? first : second;
        String account = pid.equals(first) ? second : first;
        MemberBean bean = findMember(allMembers.get(pid), account);
        return bean == null ? "" : bean.getRelation();
    }

    /**
     * 按账号查找成员, 账号后缀(@...)可能不同
     */
    private MemberBean findMember(HashMap<String, MemberBean> members, String account) {
        if (members == null || account == null) {
            return null;
        }
        // An exact account match is tried first, then the part before '@'. So "123@a" finds
        // "123@b".
        MemberBean bean = members.get(account);
        if (bean != null) {
            return bean;
        }
        String number = numberOf(account);
        for (MemberBean member : members.values()) {
            if (number.equals(numberOf(member.getAccount()))) {
                return member;
            }
        }
        return null;
    }

    private static String numberOf(String account) {
        int index = account.indexOf('@');
        // Unlike MiscUtil.getNumber, non-digits are kept.
        return index < 0 ? account : account.substring(0, index);
    }

    //---------------------------当前用户---------------------------------

    private UserInfoDBManager getUserInfoDBManager() {
        if (userInfoDBManager == null) {
            userInfoDBManager = new UserInfoDBManager(this);
        }
        return userInfoDBManager;
    }

    /**
     * 当前登录账号的用户信息, 不会返回null
     */
    public synchronized UserInfo getCurrentUserInfo() {
        String accName = SPUtils.getAccountName(this);
        // Reloads when the logged-in account differs from the cached one, so switching accounts
        // never returns the previous user.
        if (currentUserInfo == null || !accName.equals(currentUserInfo.getAccID())) {
            currentUserInfo = getUserInfoDBManager().queryUserInfo(accName);
        }
        return currentUserInfo;
    }

    /**
     * 保存用户信息(当前账号或设备成员的账号)
     */
    public synchronized void updateUserInfo(UserInfo userInfo) {
        getUserInfoDBManager().saveToDB(userInfo);
        // Only the logged-in account's info replaces the cache and sets the updated flag. Other
        // members' info goes only to the database.
        if (SPUtils.getAccountName(this).equals(userInfo.getAccID())) {
            currentUserInfo = userInfo;
            isUserInfoUpdated = true;
        }
    }

    /**
     * 本次登录后是否还未从服务器下载过当前用户信息
     */
    public synchronized boolean isNeedUpdateUserInfo() {
        // clean resets the flag at logout, so the next login downloads again.
        return !isUserInfoUpdated;
    }
}
