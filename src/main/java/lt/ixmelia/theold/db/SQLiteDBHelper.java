/*
 * Defines the schema of the app's local SQLite database and hands out one shared helper for it.
 * The first call to getInstance builds the helper, and the manager classes then get readable or
 * writable databases through it. When the database file is first created, onCreate runs every
 * table-creation method inside one transaction. Each method issues a CREATE TABLE IF NOT EXISTS
 * statement whose table name comes from a manager class constant. Column names are written here as
 * literals, so they must match the column constants the managers use in their queries.
 */
package lt.ixmelia.theold.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "eldercare.db";

    /**
     * Version handed to SQLiteOpenHelper; a higher number makes the framework call onUpgrade on
     * existing databases instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    /**
     * Shared instance, created lazily under the class lock in getInstance.
     */
    private static SQLiteDBHelper mSQLiteDBHelper;


    private SQLiteDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Only the context from the first call is used; later calls return the same helper whatever
     * context they pass. Because the method is synchronized, two threads calling at once still get
     * a single instance.
     */
    public static synchronized SQLiteDBHelper getInstance(Context context) {
        if (mSQLiteDBHelper == null) {
            mSQLiteDBHelper = new SQLiteDBHelper(context);
        }
        return mSQLiteDBHelper;
    }

    /**
     * 关闭数据库
     */
    public static synchronized void destoryInstance() {
        // Closes the shared helper's open database, but the field keeps its reference, so a later
        // getInstance returns this same helper object rather than building a new one.
        if (mSQLiteDBHelper != null) {
            mSQLiteDBHelper.close();
        }
    }

    /**
     * Empty, so raising DB_VERSION would change no existing table; any new column or table would
     * need code here as well as in the create methods.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet. The transaction
     * makes table creation all-or-nothing: if any statement throws, setTransactionSuccessful is
     * skipped, the exception is only printed, and endTransaction rolls back every table created in
     * this pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建全部的表
        db.beginTransaction();
        try {
            excuteTableCreate(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * None of the statements declares a foreign key, so the order of these calls carries no
     * dependency, and IF NOT EXISTS lets a statement run again without error.
     */
    private void excuteTableCreate(SQLiteDatabase db) {
        createUserInfoTable(db);
        createDeviceInfoTable(db);
        createProfileTable(db);
        createGeofenceTable(db);
        createPedometerTable(db);
        createHistoryFlagTable(db);
        createLocationHistoryTable(db);
        createTimelineTable(db);
        createSystemMsgTable(db);
        createDevHrHisSql(db);

    }

    /**
     * These columns are the ones SystemMsgDBManager reads and writes; time is declared TEXT and is
     * parsed back to a long when queried.
     */
    private void createSystemMsgTable(SQLiteDatabase db) {
        String deviceId = "dev_id";
        String title = "title";   //标题
        String desc = "desc";    //具体的事件描述
        String token = "token";
        String time = "time";    //时间
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SystemMsgDBManager.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + deviceId + " TEXT," + title + " TEXT," + desc + " TEXT," + token + " TEXT," + time + " TEXT" + ");");

    }

    /**
     * 消息表
     * 包含了发送短信和发送语音的表
     *
     * @param db
     */
    private void createTimelineTable(SQLiteDatabase db) {
        String pid = "pid"; //手表id
        String text_msg = "text_msg"; //短信内容
        String cmd = "cmd"; //信息类型
        String bywho = "bywho"; //信息来自于哪个手机号
        String tk = "tk"; //信息的token
        String sms_tk = "sms_tk"; //信息的sms_tk
        String fn = "fn"; //语音文件名
        String ref = "ref"; //语音文件参考值
        String len = "len";
        String ts = "ts"; //信息时间
        String issend = "issend"; //信息是否已发往服务器
        String isread = "isread"; //信息是否已读
        // TimeLineDBManager writes 1 into issend when the bean reports a send failure and reads 1
        // back as a failure; isread is TEXT because it holds status strings taken from app
        // resources.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TimeLineDBManager.TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + pid + " TEXT," + text_msg + " TEXT," + cmd + " TEXT," + bywho + " TEXT," + tk + " TEXT," + sms_tk + " TEXT," + fn + " TEXT," + ref + " TEXT," + len + " TEXT," + ts + " TEXT," + issend + " INTEGER," + isread + " TEXT" + ");");
    }

    /**
     * 地址信息表
     *
     * @param db
     */
    private void createLocationHistoryTable(SQLiteDatabase db) {
        String _id = "_id";
        String deviceid = "deviceid";//owner id in server
        String timestamp = "timestamp";
        String longitude = "longitude";
        String latitude = "latitude";
        String _from = "_from";
        String range = "range";
        String battery = "battery";
        String addr = "addr";
        String cmd = "cmd";
        String token = "token";
        String m_v = "m_v";
        // The key column here is _id rather than id, so queries against this table must use that
        // name.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + LocationHistory.TABLE_NAME + "( " + _id + " INTEGER PRIMARY KEY AUTOINCREMENT," + deviceid + "  TEXT," + "  " + timestamp + " TEXT," + longitude + " TEXT," + latitude + " TEXT," + _from + " INTEGER," + range + " INTEGER," + battery + " INTEGER," + addr + " TEXT," + cmd + " TEXT," + token + " TEXT," + m_v + " INTEGER);");
    }

    /**
     * 历史纪录表
     *
     * @param db
     */
    private void createHistoryFlagTable(SQLiteDatabase db) {
        String _id = "_id";
        String did = "did";
        String storeDate = "storeDate";
        String isstore = "isstore";
        // Stores one row per did and storeDate pair with an integer isstore marker; nothing in
        // this statement makes that pair unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HistoryStoreFlag.TABLE_NAME + "( " + _id + " INTEGER PRIMARY KEY AUTOINCREMENT," + did + "  TEXT," + "  " + storeDate + " TEXT," + isstore + " INTEGER);");
    }

    /**
     * 存储 计步信息
     *
     * @param db
     */
    private void createPedometerTable(SQLiteDatabase db) {
        String id = "id";
        String pid = "pid";
        String date = "date";
        String steps = "steps";
        String rank = "rank";
        String isupdate = "isupdate";

        // steps, rank and isupdate are INTEGER while pid and date are TEXT, so date comparisons on
        // this table compare strings.
        String sql = "CREATE TABLE IF NOT EXISTS " + PedometerDBManager.TABLE_NAME + "(" + id + " INTEGER PRIMARY KEY AUTOINCREMENT," + pid + " TEXT," + date + " TEXT," + steps + " INTEGER," + rank + " INTEGER," + isupdate + " INTEGER" + ");";
        db.execSQL(sql);
    }

    /**
     * 安全区域信息
     *
     * @param db
     */
    private void createGeofenceTable(SQLiteDatabase db) {
        String id = "id";
        String id_device = "id_device";
        String gfid = "geofenceid";
        String safe_level = "safe_level";
        String address = "addr";
        String alias = "alias";
        String in_ref_time = "in_ts";
        String out_ref_time = "out_ts";
        String latitude = "latitude";
        String longitude = "longitude";
        String radius = "radius";
        String days = "days";

        // The column strings differ from the local variable names: the geofence id is stored as
        // geofenceid, the address as addr and the in and out reference times as in_ts and out_ts,
        // so queries must use those strings.
        String sql = "CREATE TABLE IF NOT EXISTS " + Geofence.TABLE_SAFE_ZONE + "(" + id + " INTEGER PRIMARY KEY AUTOINCREMENT," + id_device + " INTEGER," + gfid + " INTEGER," + safe_level + " INTEGER," + address + " TEXT," + alias + " TEXT," + in_ref_time + " INTEGER," + out_ref_time + " INTEGER," + latitude + " TEXT," + longitude + " TEXT," + radius + " INTEGER," + days + " INTEGER" + ");";
        db.execSQL(sql);
    }

    /**
     * 角色表
     *
     * @param db
     */
    private void createProfileTable(SQLiteDatabase db) {
        String id = "id";
        String pid = "pid";
        String vip = "vip";
        String cmd = "cmd";
        String iot = "iot";
        String tel = "tel";
        String tid = "tid";
        // The space after EXISTS is concatenated as its own literal; without it the keyword would
        // run into the table name and the statement would fail.
        String sql = "CREATE TABLE IF NOT EXISTS" + " " + ProfileDBManager.TABLE_NAME + "(" + id + " INTEGER PRIMARY KEY AUTOINCREMENT," + pid + " TEXT," + vip + " TEXT," + cmd + " TEXT," + iot + " TEXT," + tel + " TEXT," + tid + " TEXT" + ");";
        db.execSQL(sql);
    }

    /**
     * 设备信息表
     *
     * @param db
     */
    private void createDeviceInfoTable(SQLiteDatabase db) {
        String id = "id";
        String adminacc = "adminacc";
        String birthday = "birthday";
        String devID = "devID";
        String devName = "devName";
        String qr_code = "qr_code";
        String img_r = "img_r";
        String cmd_mode = "cmd_mode";
        String cmt = "cmt";
        String health = "health";
        String timeFormat = "timeFormat";
        String sleepTime = "sleepTime";
        String hr_exh = "hr_exh";
        String hr_exl = "hr_exl";
        String hr_mb = "hr_mb";
        String hr_me = "hr_me";
        String hr_rate = "hr_rate";
        String hr_swt = "hr_swt";
        String DEVICE_TABLE = DeviceDBManager.TABLE_NAME;
        // Every device column besides the key is TEXT, including the heart-rate threshold and
        // switch fields, so numeric values must be converted by the code that reads them.
        String sql = "CREATE TABLE IF NOT EXISTS " + DEVICE_TABLE + "(" + id + " INTEGER PRIMARY KEY AUTOINCREMENT," + adminacc + " TEXT," + birthday + " TEXT," + devID + " TEXT," + devName + " TEXT," + qr_code + " TEXT," + img_r + " TEXT," + cmd_mode + " TEXT," + cmt + " TEXT," + health + " TEXT," + timeFormat + " TEXT," + sleepTime + " TEXT," + hr_exh + " TEXT," + hr_exl + " TEXT," + hr_mb + " TEXT," + hr_me + " TEXT," + hr_rate + " TEXT," + hr_swt + " TEXT" + ");";
        db.execSQL(sql);
    }

    /**
     * 账号表
     *
     * @param db
     */
    private void createUserInfoTable(SQLiteDatabase db) {
        String DB_USER = UserInfoDBManager.TABLE_NAME; // 创建登录用户id表
        String id = "id";
        String accid = "accid";
        String img_r = "img_r";
        String nickname = "nickname";
        String email = "email";
        String groupinfo = "groupinfo";
        String phone = "phone";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_USER + "(" + id + " INTEGER PRIMARY KEY AUTOINCREMENT," + accid + " TEXT," + img_r + " TEXT," + nickname + " TEXT," + email + " TEXT," + groupinfo + " TEXT," + phone + " TEXT" + ");");
    }

    /**
     * 心率历史表
     *
     * @param db
     */
    private void createDevHrHisSql(SQLiteDatabase db) {
        String HR_TABLE = DevHrDBManager.TABLE_NAME;
        String _id = "_id";
        String hb = "hb";
        String pid = "pid";
        String datelong = "datelong";
        // Heart-rate readings and their timestamps are both TEXT, so ordering by datelong sorts
        // strings, not numbers.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HR_TABLE + "(" + _id + " INTEGER PRIMARY KEY AUTOINCREMENT," + hb + "  TEXT," + "  " + pid + " TEXT," + datelong + " TEXT" + ");");
    }

    /**
     * The lock only covers opening the cursor; the caller reads it after the lock is released and
     * must close it.
     */
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Runs a statement that returns no rows on the writable database; malformed SQL surfaces as an
     * SQLException to the caller.
     */
    public synchronized void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }


}
