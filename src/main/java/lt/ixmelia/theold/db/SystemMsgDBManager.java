/*
 * Stores and reads per-device system messages in table_system_msg. saveToDB is the usual entry: it
 * looks a message up by token and device id, then updates the existing row or hands the message to
 * insert. insert also keeps a preference flag keyed on device id plus token, so a given message is
 * inserted at most once even across table deletions. packData turns a SystemMsg into column values
 * and rejects a null message or an empty token. Every method is synchronized on the manager
 * instance and uses the shared helper.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import lt.ixmelia.theold.bean.SystemMsg;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;

public class SystemMsgDBManager {

    private static final String TAG = "SystemMsgDBManager";
    public static final String DEVICE_ID = "dev_id";
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String TOKEN = "token";
    public static final String TIME = "time";
    public static final String TABLE_NAME = "table_system_msg";
    /**
     * Shared helper from SQLiteDBHelper; each call opens its database through it rather than
     * caching a handle.
     */
    private SQLiteDBHelper sqliteDBHelper;
    private final Context context;


    public SystemMsgDBManager(Context context) {
        super();
        this.context = context;
        sqliteDBHelper = SQLiteDBHelper.getInstance(context);
    }

    /**
     * Throws a RuntimeException for a null message or an empty token, so insert and update both
     * refuse such messages before touching the table.
     */
    private ContentValues packData(SystemMsg systemMsg) {
        if (systemMsg == null || TextUtils.isEmpty(systemMsg.getToken())) {
            throw new RuntimeException("packData() SystemMsg can not be empty");
        }
        ContentValues values = new ContentValues();
        values.put(DEVICE_ID, systemMsg.getDevid());
        values.put(TITLE, systemMsg.getTitle());
        values.put(TOKEN, systemMsg.getToken());
        values.put(DESC, systemMsg.getDesc());
        values.put(TIME, systemMsg.getTime());

        return values;
    }

    /**
     * @param systemMsg
     */
    public synchronized void insert(SystemMsg systemMsg) {
        // The key is the device id and token joined as one string; once it has been stored as
        // true, every later insert of that pair returns here without writing, even if the row was
        // deleted.
        boolean isExist = SPUtils.getIsSystemMsgTkExists(context, systemMsg.getDevid() + systemMsg.getToken());
        if (isExist) {
            LogUtils.e(TAG, "SystemMsgTkExists :" + systemMsg.toString());
            return;
        } else {
            // The flag is recorded before packData runs, so a message that packData then rejects
            // for an empty token is still marked as seen.
            SPUtils.storeIsSystemMsgTkExists(context, systemMsg.getDevid() + systemMsg.getToken(), true);
        }
        ContentValues values = packData(systemMsg);
        long id = sqliteDBHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        LogUtils.e(TAG, "insert:" + values.toString() + "   " + id);
    }

    /**
     * @param systemMsg
     */
    public synchronized void update(SystemMsg systemMsg) {

        if (systemMsg == null || TextUtils.isEmpty(systemMsg.getToken())) {
            throw new RuntimeException(" update() systemMsg can not be empty");
        }

        ContentValues values = packData(systemMsg);

        // Matches rows on both token and device id, the same pair isTokenExist uses, so the same
        // token under another device is not touched.
        String where = TOKEN + "=? and " + DEVICE_ID + " =?";
        String[] whereArgs = {systemMsg.getToken(), systemMsg.getDevid()};
        int id = sqliteDBHelper.getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
        LogUtils.e(TAG, "update:" + values.toString() + "   " + id);
    }

    /**
     * 按条件删除数据
     *
     * @param where
     * @param whereArgs
     */
    public synchronized void delete(String where, String[] whereArgs) {
        // Passes the caller's clause straight through; a null where deletes every row of the
        // table, and the count of removed rows is only logged.
        int id = sqliteDBHelper.getWritableDatabase().delete(TABLE_NAME, where, whereArgs);
        LogUtils.e(TAG, "delete:" + id);
    }

    /**
     * select
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
    public synchronized Cursor selectWithRawQuery(String sql, String[] selectionArgs) {
        // The caller owns the returned cursor and must close it.
        return sqliteDBHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * select
     *
     * @param columns
     * @param where
     * @param whereArgs
     * @param orderBy
     * @return
     */
    public synchronized Cursor selectWithQuery(String[] columns, String where, String[] whereArgs, String orderBy) {
        return sqliteDBHelper.getReadableDatabase().query(
                TABLE_NAME, columns, where, whereArgs, null, null, orderBy);
    }

    /**
     * @param systemMsg
     */
    public synchronized void saveToDB(SystemMsg systemMsg) {

        // The null and empty-token check runs here first, because isTokenExist and the preference
        // key would otherwise get a null message.
        if (systemMsg == null || TextUtils.isEmpty(systemMsg.getToken())) {
            throw new RuntimeException("saveToDB() systemMsg can not be empty");
        }
        // An existing row wins over the preference flag: a message already stored is updated even
        // though insert would skip it.
        boolean isExist = isTokenExist(systemMsg.getDevid(), systemMsg.getToken());
        if (isExist) {
            update(systemMsg);
        } else {
            insert(systemMsg);
        }
    }

    /**
     * 查询数据是否存在
     *
     * @param tk
     * @return
     */
    public synchronized boolean isTokenExist(String did, String tk) {
        // Returns true only when at least one row matches; a query error is printed and reported
        // as false, so saveToDB then falls back to insert.
        Cursor cursor = null;
        try {
            String selectSql = TOKEN + "=? and " + DEVICE_ID + " =?";
            cursor = sqliteDBHelper.getReadableDatabase().query(
                    TABLE_NAME, null, selectSql, new String[]{tk, did}, null,
                    null, null);
            if (cursor == null) {
                return false;
            }
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询设备的系统消息
     *
     * @param deviceid 设备id
     * @return list
     */
    public synchronized ArrayList<SystemMsg> querySystemMsg(String deviceid) {
        ArrayList<SystemMsg> msgs = new ArrayList<SystemMsg>();
        Cursor cursor = null;
        // Rows are ordered by the time column descending, and since that column is TEXT the order
        // comes from string comparison.
        String selectSql = DEVICE_ID + "=?";
        try {
            cursor = sqliteDBHelper.getReadableDatabase().query(
                    TABLE_NAME, null, selectSql, new String[]{deviceid}, null,
                    null, TIME + " desc");
            if (cursor == null) {
                return msgs;
            }
            // Column indexes are looked up again on every row; getColumnIndex returns the same
            // values for the whole cursor.
            for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                int devidIdex = cursor.getColumnIndex(DEVICE_ID);
                int titleIndex = cursor.getColumnIndex(TITLE);
                int descIndex = cursor.getColumnIndex(DESC);
                int tkIndex = cursor.getColumnIndex(TOKEN);
                int timeIndex = cursor.getColumnIndex(TIME);

                String devid = cursor.getString(devidIdex);
                String title = cursor.getString(titleIndex);
                String desc = cursor.getString(descIndex);
                String tk = cursor.getString(tkIndex);


                String time = cursor.getString(timeIndex);

                SystemMsg msg = new SystemMsg();
                msg.setDevid(devid);
                msg.setTitle(title);
                msg.setDesc(desc);
                msg.setToken(tk);

                LogUtils.e(TAG, "querySystemMsg:" + "pid=" + devid + " time=" + time + " desc=" + desc + " tk=" + tk);
                // Rows with a null or empty time are left out of the list; a time that is not a
                // number throws from parseLong and stops the loop.
                if (time != null && !TextUtils.isEmpty(time)) {
                    msg.setTime(Long.parseLong(time));
                    msgs.add(msg);
                }
            }
            LogUtils.e(TAG, "query:" + msgs.toString());
            return msgs;
        } catch (Exception e) {
            // After an error the method still returns the messages collected before it, so callers
            // can receive a partial list rather than an exception.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgs;

    }

    /**
     * Runs any statement that returns no rows, with no check that it targets this table.
     */
    public synchronized void execSql(String sql) {
        sqliteDBHelper.getReadableDatabase().execSQL(sql);
    }
}
