/*
 * Persists UserInfo records in one SQLite table keyed by the accid column, through the shared
 * SQLiteDBHelper obtained at construction. Writes go through packData, which maps every UserInfo
 * field to a column. saveToDB chooses update or insert by first checking whether the accid already
 * has a row. Reads return either raw cursors that the caller must close, or a filled UserInfo.
 * Every public method is synchronized on this manager instance, and the lock is reentrant, so
 * saveToDB can call the other synchronized methods without blocking itself.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.utils.LogUtils;

public class UserInfoDBManager {

    private static final String TAG = UserInfoDBManager.class.getSimpleName();
    public static final String TABLE_NAME = "table_user_info";

    public static final String ACCOUNT_ID = "accid";
    public static final String IMG_R = "img_r";
    public static final String NICKNAME = "nickname";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String GROUPINFO = "groupinfo";

    private SQLiteDBHelper sqliteDBHelper;


    public UserInfoDBManager(Context context) {
        sqliteDBHelper = SQLiteDBHelper.getInstance(context);
    }

    /**
     * Builds the row for both insert and update; the account name is stored under the nickname
     * column. A null argument fails fast with a RuntimeException instead of writing an empty row.
     */
    private ContentValues packData(UserInfo userInfo) {
        if (userInfo == null) throw new RuntimeException("packData() userInfo can not be empty");

        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT_ID, userInfo.getAccID());
        cv.put(IMG_R, userInfo.getImg_r());
        cv.put(NICKNAME, userInfo.getAccName());
        cv.put(EMAIL, userInfo.getEmail());
        cv.put(PHONE, userInfo.getPhone());
        cv.put(GROUPINFO, userInfo.getGroupinfo());
        return cv;
    }

    public synchronized void insert(UserInfo userInfo) {
        ContentValues cv = packData(userInfo);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the result is
        // only logged and the caller receives nothing.
        long rid = sqliteDBHelper.getWritableDatabase()
                .insert(TABLE_NAME, null, cv);
        LogUtils.e(TAG, "insert:" + cv.toString() + "   " + rid);
    }

    public synchronized void update(UserInfo userInfo) {
        if (userInfo == null) throw new RuntimeException(" update() userInfo can not be empty");

        ContentValues cv = packData(userInfo);
        // Matches on accid, and the packed values rewrite accid with the same value. The logged
        // rid is the number of rows changed: 0 when no row has this accid, and in that case
        // nothing is inserted.
        String whereClause = ACCOUNT_ID + "=?";
        String[] whereArgs = {userInfo.getAccID()};
        int rid = sqliteDBHelper.getWritableDatabase()
                .update(TABLE_NAME, cv, whereClause, whereArgs);
        LogUtils.e(TAG, "update:" + cv.toString() + "   " + rid);
    }

    /**
     * The where clause and arguments come straight from the caller; with SQLiteDatabase a null
     * where clause removes every row. The logged value is the count of deleted rows.
     */
    public synchronized void delete(String whereClause, String[] whereArgs) {
        int rid = sqliteDBHelper.getWritableDatabase()
                .delete(TABLE_NAME, whereClause, whereArgs);
        LogUtils.e(TAG, "delete:" + rid);
    }

    /**
     * The returned cursor belongs to the caller, who must close it; the SQL may target any table,
     * not only TABLE_NAME.
     */
    public synchronized Cursor selectWithRawQuery(String sql, String[] selectionArgs) {
        return sqliteDBHelper.getReadableDatabase()
                .rawQuery(sql, selectionArgs);
    }

    /**
     * Queries TABLE_NAME with no group-by or having clause; null columns selects every column. The
     * caller closes the cursor.
     */
    public synchronized Cursor selectWithQuery(String[] columns, String selection
            , String[] selectionArgs, String orderBy) {
        return sqliteDBHelper.getReadableDatabase()
                .query(TABLE_NAME, columns, selection, selectionArgs,
                        null, null, orderBy);
    }

    /**
     * Upsert by accid: one existence query, then either update or insert. If the existence query
     * throws, it reports false and an insert is attempted.
     */
    public synchronized void saveToDB(UserInfo userInfo) {
        if (userInfo == null) throw new RuntimeException("saveToDB() userInfo can not be empty");

        if (isUserInfoExist(userInfo.getAccID())) {
            update(userInfo);
        } else {
            insert(userInfo);
        }
    }

    public synchronized boolean isUserInfoExist(String accid) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = sqliteDBHelper.getReadableDatabase()
                    .query(TABLE_NAME, null, ACCOUNT_ID + "=?",
                            new String[]{accid}, null, null, null);
            if (cursor == null) return false;
            // moveToFirst is true when at least one row matches. Any exception counts as not
            // existing, and the finally block closes the cursor on every path, including the early
            // returns.
            exists = cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }
    /**
     * Always returns a non-null UserInfo carrying the requested accid. The other fields are filled
     * only from the first matching row, so an unknown accid yields an object with only accid set.
     */
    public synchronized UserInfo queryUserInfo(String accid) {
        UserInfo userInfo = new UserInfo();
        userInfo.setAccID(accid);
        Cursor cursor = null;
        try {
            cursor = sqliteDBHelper.getReadableDatabase()
                    .query(TABLE_NAME, null, ACCOUNT_ID + "=?",
                            new String[]{accid}, null, null, null);
            if (cursor == null) return userInfo;
            if (cursor.moveToFirst()){
                // Every column is read before any setter runs. If a column is missing,
                // getColumnIndex gives -1 and getString throws, and the catch then returns the
                // object with only accid set.
                String imgr = cursor.getString(cursor.getColumnIndex(IMG_R));
                String nickname = cursor.getString(cursor.getColumnIndex(NICKNAME));
                String email = cursor.getString(cursor.getColumnIndex(EMAIL));
                String phone = cursor.getString(cursor.getColumnIndex(PHONE));
                String groupinfo = cursor.getString(cursor.getColumnIndex(GROUPINFO));
                userInfo.setImg_r(imgr);
                userInfo.setAccName(nickname);
                userInfo.setEmail(email);
                userInfo.setPhone(phone);
                userInfo.setGroupinfo(groupinfo);
                LogUtils.e(TAG, "query:" + userInfo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return userInfo;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userInfo;
    }

    /**
     * Runs one statement with no result set through the helper's readable database; the caller
     * supplies the complete SQL.
     */
    public synchronized void execSql(String sql) {
        sqliteDBHelper.getReadableDatabase().execSQL(sql);
    }

}
