/*
 * Wraps Android SharedPreferences as the app's key-value store. Most methods go through the
 * generic put/get pair on one shared file, which picks the typed setter or getter from the runtime
 * type of the value or default. Keys are built by joining a fixed prefix or suffix with the
 * logged-in account name, a device pid, or both. Heart-rate mode settings live in a separate file
 * per account, and push tokens in a separate file per pid, where a stored day of month decides
 * when the token list is wiped. Many getters cast get's result, so the default passed must match
 * the type that was stored.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Map;

import lt.ixmelia.theold.bean.HbSetBean;

public class SPUtils {

    private static final String TAG = SPUtils.class.getSimpleName();

    /**
     * Name of the one file behind put, get, remove, clear, contains and getAll.
     */
    private static final String mPreferenceName = "save_data";
    /**
     * Suffix for the per-pid token files; for example, pid "A1" uses the file "A1_token_list".
     */
    public static final String mPreferenceToken = "token_list";
    private static final String KEY_SIMCODE = "simcode_";
    public static final String KEY_ISLOGIN = "isLogin";
    public static final String KEY_ACCOUNT_NAME = "account_name";
    public static final String KEY_ACCOUNT_PWD = "account_pwd";
    private static final String KEY_DEV_NAME = "dev_name_";
    /**
     * Used as a plain prefix, so pid "X" gives the key "dev_versionX".
     */
    private static String KEY_DEV_VER = "dev_version";

    /**
     * Appended after the account name, so account "acct" gives the key "acct_current_dev_id".
     */
    private static final String KEY_CURRENT_DEV_ID = "_current_dev_id";
    private static final String KEY_MSG_RED_GOT = "_msg_red_dot";  //未读消息红点标签
    private static final String KEY_IS_BIND_DEVICE = "_is_bind_device";

    /**
     * Joined after an account name in storeSysSetting and getSysSetting; NotifyUtils reads both
     * switches this way.
     */
    public static final String KEY_VIBRATE = "_vibrate_switch";
    public static final String KEY_VOICE = "_voice_switch";
    /**
     * NotifyUtils.voice combines this with a value derived from the account name; no helper in
     * this class reads it.
     */
    public static final String KEY_RING_INDEX = "ring_index";

    public static final String KEY_STORE_DAY = "day";

    private static final String KEY_IS_BINDPUSH = "is_bindpush";


    /**
     * Throws so the class is used only through its static methods; because the constructor is
     * public, misuse shows only at run time.
     */
    public SPUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Reads from a file named after the account name plus "hbmode", with each key suffixed by the
     * pid, so every device has its own set. Unset values fall back to closed, "5", "0600", "2200",
     * "160" and "40".
     */
    public static  HbSetBean getHbSetData(Context ctx, String pid){
        SharedPreferences settings = ctx.getSharedPreferences(SPUtils.getAccountName(ctx)+"hbmode",
                Context.MODE_PRIVATE);
        boolean isopen= settings.getBoolean("hbsetopen"+pid,false);
        String rate= settings.getString("rate"+pid,"5");
        String mb= settings.getString("mb"+pid,"0600");
        String me= settings.getString("me"+pid,"2200");
        String exh= settings.getString("exh"+pid,"160");
        String exl= settings.getString("exl"+pid,"40");
        return new HbSetBean(isopen, rate, mb, me, exh, exl);
    }

    /**
     * Writes all six values through one editor and one apply(), so a following getHbSetData in the
     * same process already sees them.
     */
    public static  void setHbSetData(Context ctx, String pid, boolean isopen, String rate,String mb,String me,String exh, String exl ){
        SharedPreferences settings = ctx.getSharedPreferences(SPUtils.getAccountName(ctx)+"hbmode",
                Context.MODE_PRIVATE);
         SharedPreferences.Editor editer = settings.edit();
             editer.putBoolean("hbsetopen"+pid,isopen);
        editer.putString("rate"+pid,rate);
        editer.putString("mb"+pid,mb);
        editer.putString("me"+pid,me);
        editer.putString("exh"+pid,exh);
        editer.putString("exl"+pid,exl);
        editer.apply();
    }




    //获取存储的心率数据缓存
    public static String[] getHrRealCathe(Context ctx, String pid) {
        // Returns four strings in a fixed order: bTime (default empty), then linkIndex, testBindex
        // and time (default "0" each). setHrRealCathe stores the numbers as strings, so callers
        // must parse them.
        return new String[]{ (String) get(ctx, "bTime" + pid, ""),
                (String) get(ctx, "linkIndex" + pid, "0"),
                (String) get(ctx, "testBindex" + pid, "0"),
                (String) get(ctx, "time" + pid, "0")
        };
    }

    //设置存储的心率数据缓存
    public static void setHrRealCathe(Context ctx, String pid, String bTime, int linkIndex, int testBindex, long time) {
        // Each numeric argument is turned into a string so that the String casts in getHrRealCathe
        // hold.
        put(ctx, "bTime" + pid, bTime);
        put(ctx, "linkIndex" + pid, "" + linkIndex);
        put(ctx, "testBindex" + pid, "" + testBindex);
        put(ctx, "time" + pid, "" + time);
    }

    /**
     * Storing a reading also clears the first-reading flag, which isFirstHb otherwise reports as
     * true.
     */
    public static void setHrReaL2Db(Context ctx, String pid, String hb) {
        put(ctx, "hb" + pid, "" + hb);
        put(ctx, "hbfirst" + pid, false);
    }

    public static void setisFirstHb(Context ctx, String pid, boolean isfirst ) {
        put(ctx, "hbfirst" + pid, isfirst);
    }

    public static Boolean isFirstHb(Context ctx, String pid ) {
        // Defaults to true, so a pid with no stored reading counts as first.
        return (Boolean) get(ctx, "hbfirst" + pid, true);
    }

    public static String getHrReaL4Db(Context ctx, String pid) {
        // Falls back to "255" when no reading has been stored.
        return (String) get(ctx, "hb" + pid, "255");
    }

    /**
     * Picks the typed setter from the value's runtime type and stores anything else as its
     * toString(). A null object reaches the last branch, where toString() throws
     * NullPointerException; the exception is caught, logged and replaced by an empty string.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            try {
                editor.putString(key, object.toString());
            } catch (Exception e) {
                LogUtils.e(TAG, "put()" + object);
                editor.putString(key, "");
            }
        }
        // apply() writes to disk in the background, but the in-memory value is visible to get at
        // once.
        editor.apply();
    }

    /**
     * The default decides which getter runs, so it must match the stored type; a Boolean default
     * on a key written as a String makes SharedPreferences throw ClassCastException. A null
     * default reads a string and may return null. Any default of another type returns null.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        if (defaultObject == null || defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Wipes every key in the shared file, including the account name, login flag and per-account
     * settings. The heart-rate and token files are left as they are.
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * Returns only the shared file's entries, not those of the heart-rate or token files.
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    public static void storeAccountName(Context ctx, String name) {
        put(ctx, KEY_ACCOUNT_NAME, name);
    }

    public static void storeAccountPwd(Context ctx, String pwd) {
        put(ctx, KEY_ACCOUNT_PWD, pwd);
    }

    /**
     * Returns "" before any account is stored; keys built from it then reduce to the bare suffix.
     */
    public static String getAccountName(Context ctx) {
        return (String) get(ctx, KEY_ACCOUNT_NAME, "");
    }

    public static String getAccountPwd(Context ctx) {
        return (String) get(ctx, KEY_ACCOUNT_PWD, "");
    }

    //设备是否已经登录了
    public static void storeIsLogin(Context ctx, boolean islogin) {
        put(ctx, KEY_ISLOGIN, islogin);
    }

    public static boolean getIsLogin(Context ctx) {
        // The unboxing cast relies on storeIsLogin having written a Boolean under this key.
        return (Boolean) get(ctx, KEY_ISLOGIN, false);
    }

    public static void storeIsBindPush(Context ctx, boolean isbindpush) {
        put(ctx, KEY_IS_BINDPUSH, isbindpush);
    }

    public static boolean getIsBindPush(Context ctx) {
        return (Boolean) get(ctx, KEY_IS_BINDPUSH, false);
    }

//---------------------------设备通用设置列表存储---------------------------------

    public static void storeDevVersion(Context ctx, String pid, String ver) {
        put(ctx, KEY_DEV_VER + pid, ver);
    }

    public static String getDevVersion(Context ctx, String pid) {
        return (String) get(ctx, KEY_DEV_VER + pid, "");
    }

    //是当前设备记录
    public static String getCurrentDeviceId(Context context) {
        // Scoped by account name, so each account keeps its own current device; returns "" when
        // none is stored.
        return (String) get(context, getAccountName(context) + KEY_CURRENT_DEV_ID, "");
    }

    //存储当前使用的设备id
    public static void storeCurrentDeviceId(Context context, String PID) {
        put(context, getAccountName(context) + KEY_CURRENT_DEV_ID, PID);
    }

    public static void storeIsBindDev(Context context, String pid, String p) {
        // Stores true only for the exact string "1"; any other value, including null, stores
        // false.
        put(context, getAccountName(context) + KEY_IS_BIND_DEVICE + pid, "1".equals(p));
    }

    public static boolean getIsBindDev(Context context, String pid) {
        return (Boolean) get(context, getAccountName(context) + KEY_IS_BIND_DEVICE + pid, false);
    }

    public static void storeDeviceSimCode(Context context, String pid, String tel) {
        // Not scoped by account, unlike the bind flag, so accounts share the SIM code stored for
        // the same pid.
        put(context, KEY_SIMCODE + pid, tel);
    }

    public static String getDeviceSimCode(Context context, String pid) {
        return (String) get(context, KEY_SIMCODE + pid, "");
    }


    //获取token
    public static boolean getToken(Context ctx, String pid, String token){
        // Each pid's file holds one boolean per token plus the int day, so this is true only for
        // tokens in the current list.
        SharedPreferences settings = ctx.getSharedPreferences(pid + "_" + SPUtils.mPreferenceToken,
                Context.MODE_PRIVATE);
        return settings.getBoolean(token, false);
    }

    public static int getStoreDay(Context ctx, String pid){
        SharedPreferences settings = ctx.getSharedPreferences(pid + "_" + SPUtils.mPreferenceToken,
                Context.MODE_PRIVATE);
        // -1 means no day is stored yet, and it never equals a real day of month, so the first
        // save always clears the list and stamps the day.
        return settings.getInt(KEY_STORE_DAY, -1);
    }

    //存储Token
    public static void putToken(Context ctx, String pid, String token, int day){
        SharedPreferences settings = ctx.getSharedPreferences(pid + "_" + SPUtils.mPreferenceToken,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = settings.edit();
        // -1 keeps the stored day; any other value overwrites it.
        if(day != -1){
            editer.putInt(KEY_STORE_DAY, day); //存储日期，后面用于防止token无限制增加
        }
        editer.putBoolean(token, true);
        editer.apply();
    }

    //移除Token
    public static void removeToken(Context ctx, String pid, String token){
        SharedPreferences settings = ctx.getSharedPreferences(pid + "_" + SPUtils.mPreferenceToken,
                Context.MODE_PRIVATE);
        // Edits only when the token is present and true, which avoids a needless write.
        if (settings.getBoolean(token, false)) {
            SharedPreferences.Editor editer = settings.edit();
            editer.remove(token);
            editer.apply();
        }
    }

    //清除Token列表
    public static void clearTokenList(Context ctx, String pid){
        SharedPreferences settings = ctx.getSharedPreferences(pid + "_" + SPUtils.mPreferenceToken,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = settings.edit();
        editer.clear();
        editer.apply();
    }

    /**
     * 存储PushToken     //当日存储的tk后面添加，不是当日会清空
     *
     * @param ctx
     * @param token
     */
    public static void _SavePushToken(Context ctx, String pid, String token) {        //当日存储的tk后面添加，不是当日会清空
        // Only the day of month is compared, so a list from the same day of an earlier month is
        // kept. Example: stored day 14 and today 14, so the token is appended; today 15, so the
        // list is cleared, day 15 is stored and the token is added.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int savedDay = getStoreDay(ctx, pid);
        if (savedDay == day) {
            putToken(ctx, pid, token, -1);
        } else {
            // Clearing has to come before putToken; in the reverse order the clear would also
            // remove the new token and its day.
            clearTokenList(ctx, pid);
            putToken(ctx, pid, token, day);
        }
    }

    public static void storeSysSetting(Context ctx, String accName, String type, boolean isOpen) {
        put(ctx, accName + type, isOpen);
    }

    public static boolean getSysSetting(Context ctx, String accName, String type) {
        // Defaults to true, so a switch stays on until storeSysSetting turns it off.
        return (Boolean) get(ctx, accName + type, true);
    }

    public static void setIsMsgRedDotShow(Context ctx, String accName, boolean isShow) {
        put(ctx, accName + KEY_MSG_RED_GOT, isShow);
    }

    public static boolean getIsMsgRedDotShow(Context ctx, String accName) {
        return (Boolean) get(ctx, accName + KEY_MSG_RED_GOT, false);
    }


    public static void storeIsSystemMsgTkExists(Context ctx,String token, boolean exists) {
        // The token string itself is the key in the shared file, so it sits among all the other
        // settings there.
        put(ctx, token, exists);
    }

    public static boolean getIsSystemMsgTkExists(Context ctx,String token) {
        return (Boolean) get(ctx,token, false);
    }


    /**
     * storeCountryCode and storeDevCountryCode write the same key, and both country-code getters
     * read it, so the last write wins for both.
     */
    public static void storeCountryCode(Context ctx, String contryCode){
        put(ctx, "countrycode", contryCode);
    }

    public static void storeDevCountryCode(Context ctx, String contryCode){
        put(ctx, "countrycode", contryCode);
    }

    public static String getCountryCode(Context ctx){
        return (String)get(ctx, "countrycode",  "");
    }

    public static String getDevCountryCode(Context ctx){
        return (String)get(ctx, "countrycode",  "");
    }


    /**
     * Both position setters write the same key, so the device and non-device positions cannot
     * differ.
     */
    public static void storeCountryNamePosition(Context ctx, int contryNamePosition){
        put(ctx, "countryNameposition", contryNamePosition);
    }
    public static void storeDevCountryNamePosition(Context ctx, int contryNamePosition){
        put(ctx, "countryNameposition", contryNamePosition);
    }

    public static Integer getContryNamePosition(Context ctx){
        return (Integer) get(ctx, "countryNameposition",  0);
    }

    public static Integer getMapKind(Context ctx){
        return (Integer) get(ctx, "mapkind",  0);
    }
    public static void setMapKind(Context ctx,int mapkind){
        put(ctx, "mapkind", mapkind);
    }

    /**
     * Reads a country code string under the key "countryctNameposition"; that key text must stay
     * unchanged to read values already saved under it.
     */
    public static String getContantsCCode(Context ctx){
        return (String) get(ctx, "countryctNameposition",  "");
    }

    public static void setContantsCCode(Context ctx, String countryCode){
        put(ctx, "countryctNameposition",  countryCode);
    }


    public static void saveLastLoginNumber(Context context,String loginphone ){
        put(context,"loginPhone",loginphone);
    }

    public static String getLastLoginNumber(Context context ){
        return  (String)get(context,"loginPhone","");
    }

    public static String getCssTimezone(Context context){
        // Uses a null default, so this returns null rather than "" when nothing is stored.
        return (String)get(context,"cssTimezone",null);
    }

    public static void storeCssTimezone(Context context,String cssTz){
         put(context,"cssTimezone",cssTz);
    }









}
