/*
 * Keeps a per-device, per-date flag in table_store recording whether history for that date has
 * been stored. save calls isDateExists first and then either updates the existing row's flag or
 * inserts a new row, so callers never need to know whether a row exists. isDownLoad reads the flag
 * back, counting it as set only when it equals 1.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class HistoryStoreFlag {

    public static final String TABLE_NAME = "table_store";
    /**
     * Device number
     */
    public static final String DID = "did";

    public static final String ISSTOREFLAG = "isstore";
    /**
     * the stored date
     */
    public static final String STOREDATE = "storeDate";
    private Context mContext;
    private SQLiteDBHelper sqliteDBHelper;
    private static final String TAG = "HistoryStoreFlag";

    public HistoryStoreFlag(Context context) {
        super();
        this.mContext = context;
        this.sqliteDBHelper = SQLiteDBHelper.getInstance(context);
    }

    /**
     * Reads only the first row that matches date and device; with no row, or a stored 0, the
     * answer is false.
     */
    public boolean isDownLoad(String date, String did) {
        boolean isdownload = false;

        Cursor cursor = sqliteDBHelper
                .rawQuery(
                        "select * from "
                                + TABLE_NAME
                                + " where "
                                + STOREDATE
                                + " =? and "
                                + DID
                                + " = ?",
                        new String[]{date, did});
        if (cursor != null && cursor.moveToFirst()) {
            int store = cursor.getInt(cursor.getColumnIndex(ISSTOREFLAG));
            if (1 == store)
                isdownload = true;
        }
        if (cursor != null)
            cursor.close();
        return isdownload;
    }

    /**
     * Example: save("d1","x",true) on an empty table inserts isstore=1 for that pair, and a later
     * save("d1","x",false) finds the row and sets it to 0.
     */
    public void save(String date, String did, boolean isstore) {
        if (isDateExists(date, did)) {
            update(date, did, isstore);
        } else {
            insert(date, did, isstore);
        }
    }


    private void insert(String date, String did, boolean isstore) {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, matching the 1 that isDownLoad tests for.
        values.put(ISSTOREFLAG, isstore ? 1 : 0);
        values.put(STOREDATE, date);
        values.put(DID, did);
        sqliteDBHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    private void update(String date, String did, boolean isstore) {
        ContentValues values = new ContentValues();
        values.put(ISSTOREFLAG, isstore ? 1 : 0);
        // Only the flag changes; date and device id stay as they are in every row matching the
        // pair.
        sqliteDBHelper.getWritableDatabase().update(
                TABLE_NAME,
                values,
                STOREDATE + " =? and " + DID + " = ?",
                new String[]{date, did});
    }


    /**
     * Checks only that a row exists for the pair, whatever its flag value.
     */
    private boolean isDateExists(String date, String did) {
        boolean isExists = false;
        Cursor cursor = sqliteDBHelper
                .rawQuery(
                        "select * from "
                                + TABLE_NAME
                                + " where "
                                + STOREDATE
                                + " =? and "
                                + DID
                                + " = ?",
                        new String[]{date, did});
        if (cursor != null && cursor.moveToFirst()) {
            isExists = true;
        }
        if (cursor != null)
            cursor.close();
        return isExists;
    }
}
