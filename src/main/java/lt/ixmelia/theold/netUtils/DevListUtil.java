/*
 * Keeps a process-wide cache of the account's bound devices and drives their downloads.
 * downloadDevList fetches the device list, and on a 200 body setDevListJson registers each new
 * device id. For each one it starts info and member fetches, then it picks a current device,
 * notifies the single listener and requests profiles. Member lists and account lookups come back
 * through the GetMemberTask.OnGetMembers callbacks into shared maps that the getters return
 * directly. Without clear(), ids already in pidList are skipped on later loads.
 */
package lt.ixmelia.theold.netUtils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.asynctask.AccountInfoTask;
import lt.ixmelia.theold.asynctask.GetDevidListTask;
import lt.ixmelia.theold.asynctask.GetMemberTask;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.MemberBean;
import lt.ixmelia.theold.bean.ProfileBean;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.interf.OnDownloadDeviceResultListener;
import lt.ixmelia.theold.interf.OnResultListener;
import lt.ixmelia.theold.interf.OnSyncServerResultListenner;
import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.runnable.DownloadDevRunnable;
import lt.ixmelia.theold.runnable.GetProfileRunnable;
import lt.ixmelia.theold.utils.JsonUtils;
import lt.ixmelia.theold.utils.PidJudgeUtils;
import lt.ixmelia.theold.utils.SPUtils;

public class DevListUtil implements GetMemberTask.OnGetMembers {

    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static DevListUtil devListUtil = new DevListUtil();
    /**
     * Single listener that each setter call replaces and that may be null; every direct
     * notification here checks it first.
     */
    private OnDownloadDeviceResultListener devInfoListener;
    /**
     * Device ids in the order first seen; it serves as the dedupe set for new devices and is the
     * same list object handed to onDevListResultSuc.
     */
    private ArrayList<String> pidList = new ArrayList<>();
    private HashMap<String, Device> deviceMap = new HashMap<>();
    /**
     * Maps a device id to the member map GetMemberTask returned for it; only results with state
     * 200 are stored.
     */
    private HashMap<String, HashMap<String, MemberBean>> memberMap = new HashMap<>();
    private HashMap<String, ProfileBean> profileMap = new HashMap<>();
    /**
     * Maps a device id to its PidJudgeUtils.getSupport value, recorded once when the id is first
     * added.
     */
    private HashMap<String, Integer> deviceSupportMap = new HashMap<>();

    /**
     * Latest parsed list, replaced wholesale on every parse; each entry is a map read through its
     * "id" and "p" keys.
     */
    private ArrayList<HashMap<String, String>> devidList = new ArrayList<>();
    /**
     * Set only when a parse adds a new id, so profiles are fetched only then.
     */
    private boolean isNeedDownloadProfile;
    /**
     * Accounts whose user data has been fetched; getMemberAccount checks it before starting
     * another AccountInfoTask.
     */
    private ArrayList<String> hasDoneAccMap = new ArrayList<>();

    private DevListUtil() {

    }

    /**
     * Empties every cache so that the next list load treats all ids as new and fetches their info,
     * members and profiles again; the listener is kept.
     */
    public void clear() {
        pidList.clear();
        deviceMap.clear();
        devidList.clear();
        deviceSupportMap.clear();
        memberMap.clear();
        hasDoneAccMap.clear();
        profileMap.clear();
    }

    public static DevListUtil getInstance() {
        return devListUtil;
    }

    public void setOnDownloadDevListResultListener(OnDownloadDeviceResultListener listener) {
        this.devInfoListener = listener;
    }

    /**
     * The result arrives in the lambda. Any non-200 code reports failure, a blank or "{}" body
     * reports empty, and anything else is parsed. For example, 200 with "{}" calls
     * onDevListResultEmpty, while 404 calls onDevListResultFail(404).
     */
    public void downloadDevList(Context context) {
        OnResultListener listener = (context1, resultCode, body) -> {
            if (resultCode == 200) {
                if (TextUtils.isEmpty(body) || "{}".equals(body)) {
                    if (devInfoListener != null) {
                        devInfoListener.onDevListResultEmpty();
                    }
                } else {
                    setDevListJson(context1, body);
                }
            } else {
                if (devInfoListener != null) {
                    devInfoListener.onDevListResultFail(resultCode);
                }
            }
        };
        GetDevidListTask task = new GetDevidListTask(context, listener);
        task.execute();
    }

    /**
     * For each id not yet in pidList, this stores the binding through SPUtils, queues info and
     * member downloads, records the support value and appends the id. With pidList [A] and a
     * response [A, B], only B is fetched, pidList becomes [A, B] and profiles are requested. Ids
     * missing from a later response stay cached.
     */
    private void setDevListJson(Context context, String body) {
        // Reset on each call, so only an id newly added by this parse turns it on.
        isNeedDownloadProfile = false;
        devidList = JsonUtils.parseDevidListJson(body);

        for (HashMap<String, String> map : devidList) {
            String devid = map.get("id");
            String p = map.get("p");
            // An id that repeats within one response is also skipped, because the first occurrence
            // is appended inside this loop.
            if (!pidList.contains(devid)) {
                isNeedDownloadProfile = true;
                //存储pid对应的设备ID
                SPUtils.storeIsBindDev(context, devid, p);
                //获取设备信息
                downloadDevInfo(context, devid);
                //获取对应的成员
                downloadMembers(context, devid);
                //记录设备支持类型
                int support = PidJudgeUtils.getSupport(devid);
                deviceSupportMap.put(devid, support);
                pidList.add(devid);
            }
        }
        //设置当前设备ID
        setCurrentDeviceID(context);
        if (devInfoListener != null) {
            // The check uses the accumulated pidList, which can still be empty if nothing was ever
            // parsed into it.
            if (pidList.isEmpty()) {
                devInfoListener.onDevListResultEmpty();
            } else {
                devInfoListener.onDevListResultSuc(pidList);
            }
        }
        //获取设备头像信息
        if (isNeedDownloadProfile) {
            dowloadProfile(context);
        }
    }

    /**
     * Keeps the stored current id if it is still in pidList; otherwise it falls back to the first
     * id, or "" when there is none. For example, a stored "X" with pidList [A, B] yields "A".
     * Nothing is written back here; only the listener is told.
     */
    private void setCurrentDeviceID(Context context) {
        String currentDevID = SPUtils.getCurrentDeviceId(context);
        if (TextUtils.isEmpty(currentDevID) || !pidList.contains(currentDevID)) {
            currentDevID = pidList.size() > 0 ? pidList.get(0) : "";
        }

        if (devInfoListener != null) {
            devInfoListener.onCurrentDeviceChange(currentDevID);
        }
    }

    /**
     * 刷新的时候请求下对应的pid的数据
     */

    public void refresh(Context context, String pid) {
        // Only device info is fetched again; members, support values and profiles stay as they
        // are.
        downloadDevInfo(context, pid);
    }

    /**
     * Runs DownloadDevRunnable on the shared two-thread pool and passes the listener current at
     * this moment, so a later setter call doesn't reach this runnable.
     */
    private void downloadDevInfo(Context context, String pid) {
        DownloadDevRunnable runnable = new DownloadDevRunnable(context, pid, devInfoListener);
        EventHandlingPoolUtils.newInstance().execute(runnable);
    }

    /**
     * Registers this object as the callback, so results land in getMember and getMemberAccount.
     */
    private void downloadMembers(Context context, String pid) {
        GetMemberTask getMemberTask = new GetMemberTask(context, pid);
        getMemberTask.setOnGetMembers(this);
        getMemberTask.execute();
    }

    @Override
    public void getMember(Context context, int state, String pid, String myAccount, HashMap<String, MemberBean> memberBeanHashMap) {
        // A failed or null result leaves any earlier entry for this pid untouched.
        if (state == 200 && memberBeanHashMap != null) {
            memberMap.put(pid, memberBeanHashMap);
        }
    }

    @Override
    public void getMemberAccount(Context context, String account) {
        // Skips accounts already recorded; otherwise the domain suffix is stripped before the
        // download starts.
        if (hasDoneAccMap.contains(account)) {
            return;
        }
        new AccountInfoTask(context).downloadUserData(
                account.replace("@zendatro.com.cn", ""), new OnSyncServerResultListenner() {
                    @Override
                    public void onResultSuccess(SynchronizedBean synchronizedBean) {
                        UserInfo userInfo = (UserInfo) synchronizedBean;
                        if (userInfo != null) {
                            // Records the ID from the returned UserInfo only on success, so a
                            // failed lookup can be tried again on a later call.
                            hasDoneAccMap.add(userInfo.getAccID());
                        }
                    }

                    @Override
                    public void onResultFail() {

                    }
                }).execute();
    }

    /**
     * Splits pidList into groups of four and queues one GetProfileRunnable per group on the shared
     * pool. For example, nine ids give groups of 4, 4 and 1. Each profile result reports the
     * Device that BearApplication holds for that pid.
     */
    private void dowloadProfile(Context context) {
        List<List<String>> pidGroups = new ArrayList<>();
        int count = -1;
        // 每4个设备分为一组请求
        for (int i = 0; i < pidList.size(); i++) {
            String s = pidList.get(i);
            // count indexes the group being filled: i = 0, 4 and 8 open groups 0, 1 and 2, so i =
            // 5 lands in group 1.
            if (i % 4 == 0) {
                count++;
                pidGroups.add(new ArrayList<>());
            }
            pidGroups.get(count).add(s);

        }

        for (int i = 0; i < pidGroups.size(); i++) {
            GetProfileRunnable runnable = new GetProfileRunnable(context, pidGroups.get(i));
            runnable.setOnGetProfileResultListener(bean -> {
                // Read when the result arrives, so it reaches whichever listener is set at that
                // time.
                if (devInfoListener != null) {
                    devInfoListener.downloadDeviceInfoSuc(BearApplication.getInstance().getDevice(bean.getPid()));
                }
            });
            EventHandlingPoolUtils.newInstance().execute(runnable);
        }
    }

    /**
     * Returns the live list rather than a copy, as the other getters do with their maps; callers
     * that change it change this cache.
     */
    public ArrayList<String> getPidList() {
        return pidList;
    }

    public HashMap<String, Integer> getDeviceSupportMap() {
        return deviceSupportMap;
    }

    public HashMap<String, HashMap<String, MemberBean>> getMemberMap() {
        return memberMap;
    }

    public HashMap<String, ProfileBean> getProfileMap() {
        return profileMap;
    }

    public HashMap<String, Device> getDeviceMap() {
        return deviceMap;
    }
}
