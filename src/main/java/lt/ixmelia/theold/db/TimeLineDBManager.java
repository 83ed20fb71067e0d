/*
 * Keeps the chat timeline of text and voice messages for each device id (pid) in table_timeline
 * and reads it back in pages. The manager opens its read and write handles once in the constructor
 * and reuses them for every call, and getInstance shares one manager. A row is inserted once, then
 * later updated under different keys as the message moves on: by file name after an upload, by
 * timestamp for text, by token after a download, and by sms_tk when a read or delivered status
 * arrives. clean removes a device's audio files and rows on a background thread and reports the
 * outcome through a Handler.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.ArrayList;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.PushMsgBRObject;
import lt.ixmelia.theold.bean.TimeLineBean;
import lt.ixmelia.theold.utils.Config;
import lt.ixmelia.theold.utils.FileUtil;
import lt.ixmelia.theold.utils.LogUtils;

public class TimeLineDBManager {
    public static final String PID = "pid";
    public static final String TEXT_MSG = "text_msg";
    public static final String ISREAD = "isread";
    public static final String CMD = "cmd";
    public static final String BY = "bywho";
    public static final String TOKEN = "tk";
    public static final String SMS_TK = "sms_tk";
    public static final String FN = "fn";
    public static final String REF = "ref";
    public static final String LEN = "len";
    public static final String TS = "ts";
    public static final String ISSEND = "issend";
    public static final String ID = "id";
    public static final String TABLE_NAME = "table_timeline";
    /**
     * Message codes clean sends to the caller's Handler; SUCCESS means at least one row was
     * deleted, FAILERD that none matched.
     */
    public static final int DB_CLEAN_SUCCESS = -200;
    public static final int DB_CLEAN_FAILERD = -201;
    private static TimeLineDBManager mInstance;
    /**
     * Opened once from the shared helper; every method uses these without reopening.
     */
    private SQLiteDatabase mDBwrite, mDBRead;

    public TimeLineDBManager(Context context) {
        SQLiteDBHelper mDbHelper = SQLiteDBHelper.getInstance(context);
        if (mDbHelper != null) {
            mDBwrite = mDbHelper.getWritableDatabase();
            mDBRead = mDbHelper.getReadableDatabase();
        }
    }

    /**
     * Only the first caller's context reaches the constructor; later calls get the same manager.
     */
    public static synchronized TimeLineDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TimeLineDBManager(context);
        }
        return mInstance;
    }

    /**
     * 查询
     *
     * @param pid
     * @param size
     * @return
     */
    public ArrayList<TimeLineBean> query(String pid, int size) {
        // size is how many of the device's rows the caller already holds; the method returns up to
        // 10 rows that come just before those, counting back from the end of the query result,
        // which has no ORDER BY and so follows the order SQLite returns.
        String sql = "select * from " + TABLE_NAME + " where " + PID + "=?";
        Cursor cursor = mDBRead.rawQuery(sql, new String[]{String.valueOf(pid)});
        ArrayList<TimeLineBean> timeLineBeanArrayList = new ArrayList<TimeLineBean>();

        int textMsgIndex = cursor.getColumnIndex(TEXT_MSG);
        int cmdIndex = cursor.getColumnIndex(CMD);
        int byIndex = cursor.getColumnIndex(BY);
        int tkIndex = cursor.getColumnIndex(TOKEN);
        int fnIndex = cursor.getColumnIndex(FN);
        int refIndex = cursor.getColumnIndex(REF);
        int lenIndex = cursor.getColumnIndex(LEN);
        int tsIndex = cursor.getColumnIndex(TS);
        int issendIndex = cursor.getColumnIndex(ISSEND);
        int isreadIndex = cursor.getColumnIndex(ISREAD);
        // 最多读取 10 条尚未加载的记录
        int toRead = cursor.getCount() - size;
        boolean hasRecord = false;
        int readCount = 0;
        // Example: 35 rows and size 10 give toRead 25, so reading starts at position 15 and covers
        // positions 15 to 24; 15 rows and size 10 give toRead 5, so positions 0 to 4 are read;
        // size at or above the row count makes toRead zero or less and the loop returns nothing.
        if (toRead < 10) {
            hasRecord = cursor.moveToFirst();
        } else {
            int startPosition = toRead - 10;
            hasRecord = cursor.moveToPosition(startPosition);
            toRead = 10;
        }

        // readCount is incremented with each moveToNext, so the check at the top stops the loop
        // once toRead rows have been added.
        for (boolean more = hasRecord; more; more = cursor.moveToNext(), readCount++) {

            if (readCount >= toRead) {
                break;
            }
            String text_msg = cursor.getString(textMsgIndex);
            String cmd = cursor.getString(cmdIndex);
            String by = cursor.getString(byIndex);
            String tk = cursor.getString(tkIndex);
            String fn = cursor.getString(fnIndex);

            String ref = cursor.getString(refIndex);
            String len = cursor.getString(lenIndex);
            String ts = cursor.getString(tsIndex);
            String isread = cursor.getString(isreadIndex);
            int issend = cursor.getInt(issendIndex);

            TimeLineBean bean = new TimeLineBean();
            bean.setText(text_msg);
            bean.setCmd(cmd);
            bean.setBy(by);
            bean.setToken(tk);
            bean.setFn(fn);

            bean.setRef(ref);
            bean.setLen(len);
            bean.setIsRead(isread);
            // ts was stored as the decimal text of a long, so parseLong restores it; a null or
            // non-numeric ts throws and leaves the cursor unclosed.
            bean.setTs(Long.parseLong(ts));
            // An issend of 1 means the send failed, matching how insert and the update methods
            // write this column.
            bean.setSendFailer(issend == 1);
            timeLineBeanArrayList.add(bean);
        }
        cursor.close();
        return timeLineBeanArrayList;
    }

    /**
     * sms_tk and isread are not written here, so they stay null until updateUploadRcordMessage,
     * updateTextMessage or updateStatus fills them; getText must not return null.
     */
    public void insert(String pid, TimeLineBean bean) {
        ContentValues cv = new ContentValues();
        cv.put(PID, pid);
        cv.put(TEXT_MSG, bean.getText().toString());
        cv.put(CMD, bean.getCmd());
        String by = bean.getBy();
        LogUtils.e("by2:" + by);
        cv.put(BY, by);
        cv.put(TOKEN, bean.getToken());
        cv.put(FN, bean.getFn());
        cv.put(REF, bean.getRef());
        cv.put(LEN, bean.getLen());
        // The timestamp is stored as text, which is why updateTextMessage and delete match it with
        // String.valueOf of the same long.
        cv.put(TS, String.valueOf(bean.getTs()));
        cv.put(ISSEND, bean.isSendFailer() ? 1 : 0);
        long rowID = mDBwrite.insert(TABLE_NAME, null, cv);
        LogUtils.wtf("****time line db---------", "insert:" + rowID);
    }


    /**
     * Changes only the issend flag of the row matching the device and token; no row matches if the
     * token has not been written yet.
     */
    public void updateDownloadRcordMessage(String pid, String tk, boolean issend) {
        ContentValues values = new ContentValues();
        values.put(ISSEND, issend ? 1 : 0);
        mDBwrite.update(TABLE_NAME, values, PID + "=? and " + TOKEN + "=?", new String[]{pid, tk});
    }

    /**
     * Stores the downloaded voice file's name, reference and length on the row found by device and
     * token.
     */
    public void updateDownloadRcordMessage(String pid, TimeLineBean bean) {
        ContentValues values = new ContentValues();
        values.put(FN, bean.getFn());
        values.put(REF, bean.getRef());
        values.put(LEN, bean.getLen());
        mDBwrite.update(TABLE_NAME, values, PID + "=? and " + TOKEN + "=?", new String[]{pid, String.valueOf(bean.getToken())});
    }

    /**
     * 更新数据库文件上传结果
     */
    public void updateUploadRcordMessage(String pid, TimeLineBean bean) {
        // Looked up by file name because a voice row has no server token until this upload result
        // arrives; the token, sms_tk, reference and failure flag are written together.
        ContentValues values = new ContentValues();
        values.put(TOKEN, bean.getToken());
        values.put(SMS_TK, bean.getSmsToken());
        values.put(REF, bean.getRef());
        values.put(ISSEND, bean.isSendFailer() ? 1 : 0);
        mDBwrite.update(TABLE_NAME, values, PID + "=? and " + FN + "=?", new String[]{pid, String.valueOf(bean.getFn())});
    }


    /**
     * Text rows have no file name, so the row is found by device and timestamp instead; two
     * messages with the same ts for one device would both be updated.
     */
    public void updateTextMessage(String pid, TimeLineBean bean) {
        ContentValues values = new ContentValues();
        values.put(TOKEN, bean.getToken());
        values.put(SMS_TK, bean.getSmsToken());
        values.put(ISSEND, bean.isSendFailer() ? 1 : 0);
        mDBwrite.update(TABLE_NAME, values, PID + "=? and " + TS + "=?", new String[]{pid, String.valueOf(bean.getTs())});
    }

    /**
     * 删除数据库时间线
     *
     * @param lineBean
     */
    public void delete(String pid, TimeLineBean lineBean) {
        // Removes every row for the device with this exact timestamp; the audio file, if any, is
        // left on disk.
        String d = String.valueOf(lineBean.getTs());
        mDBwrite.delete(TABLE_NAME, PID + "=? and " + TS + "=?", new String[]{pid, d});
    }

    /**
     * 删除数据库数据 录音
     *
     * @param context
     * @param pid
     */
    public void clean(final Context context, final String pid, final Handler handle) {
        // Runs off the calling thread; the Handler receives its message on the thread of its own
        // looper, so the caller's UI code can react there.
        new Thread(() -> {
            String sql = "select * from " + TABLE_NAME + " where " + PID + "=?";
            Cursor cursor = mDBRead.rawQuery(sql, new String[]{String.valueOf(pid)});
            int fnIndex = cursor.getColumnIndex(FN);
            for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                String fn = cursor.getString(fnIndex);
                // Each row's fn is resolved to a path in the audio record directory and deleted;
                // text rows have no fn.
                String path = Config.getStorageFilePath(context, Config.DIRECTORY_AUDIO_RECORD, fn);
                FileUtil.deleteFile(path);
            }
            cursor.close();
            // Rows are deleted only after all files have been handled, and the count decides which
            // result code is sent.
            int deleteNum = mDBwrite.delete(TABLE_NAME, PID + "=?", new String[]{pid});
            if (handle != null) {
                if (deleteNum != 0) {
                    handle.sendEmptyMessage(DB_CLEAN_SUCCESS);
                } else {
                    handle.sendEmptyMessage(DB_CLEAN_FAILERD);
                }
            }
        }).start();
    }

    /**
     * 更改短信的阅读状态
     *
     * @param pid
     * @param smsTk
     * @param type
     */
    public boolean updateStatus(String pid, String smsTk, String type, Context context) {
        // Only the first row matching the device and sms_tk is checked; the update afterwards
        // applies to every matching row.
        String sql = "select * from " + TABLE_NAME + " where " + PID + "=? and " + SMS_TK + "=?";
        Cursor cursor = mDBRead.rawQuery(sql, new String[]{String.valueOf(pid), String.valueOf(smsTk)});
        boolean hasRecord = false;
        hasRecord = cursor.moveToFirst();
        if (hasRecord) {
            int isreadIndex = cursor.getColumnIndex(ISREAD);
            String isread = cursor.getString(isreadIndex);
            // A row already marked with the read string is left alone and the method returns
            // false, so a later delivered status cannot replace read.
            if (context.getString(R.string.had_read).equals(isread)) {
                cursor.close();
                return false;
            }
            ContentValues values = new ContentValues();
            // The status code 0 becomes the read string and 1 the delivered string; any other
            // value is stored exactly as received.
            if ("0".equals(type)) {
                type = context.getString(R.string.had_read);
            } else if ("1".equals(type)) {
                type = context.getString(R.string.had_reached);
            }
            values.put(ISREAD, type);
            mDBwrite.update(TABLE_NAME, values, PID + "=? and " + SMS_TK + "=?", new String[]{pid, smsTk});
        }
        cursor.close();
        // True when a matching row was found and updated, false when none matched or the row was
        // already read.
        return hasRecord;
    }

    /**
     * Returns null when no row matches the device and token, otherwise a PushMsgBRObject built
     * from the first matching row.
     */
    public PushMsgBRObject searchFn(String pid, String tk, Context context) {
        String sql = "select * from " + TABLE_NAME + " where " + PID + "=? and " + TOKEN + "=?";
        Cursor cursor = mDBRead.rawQuery(sql, new String[]{String.valueOf(pid), String.valueOf(tk)});
        PushMsgBRObject pushMsgBRObject = null;

        if (cursor.moveToFirst()) {
            int text_msgIndex = cursor.getColumnIndex(TEXT_MSG);
            int cmdIndex = cursor.getColumnIndex(CMD);
            int byIndex = cursor.getColumnIndex(BY);
            int fnIndex = cursor.getColumnIndex(FN);
            int refIndex = cursor.getColumnIndex(REF);
            int lenIndex = cursor.getColumnIndex(LEN);
            int tsIndex = cursor.getColumnIndex(TS);
            int isreadIndex = cursor.getColumnIndex(ISREAD);

            String text_msg = cursor.getString(text_msgIndex);
            String cmd = cursor.getString(cmdIndex);
            String by = cursor.getString(byIndex);
            String fn = cursor.getString(fnIndex);
            String ref = cursor.getString(refIndex);
            String len = cursor.getString(lenIndex);
            String ts = cursor.getString(tsIndex);
            String isread = cursor.getString(isreadIndex);
            pushMsgBRObject = new PushMsgBRObject(pid);
            pushMsgBRObject.setText(text_msg);
            pushMsgBRObject.setCmd(cmd);
            pushMsgBRObject.setBy(by);
            pushMsgBRObject.setFn(fn);
            pushMsgBRObject.setRef(ref);
            pushMsgBRObject.setLen(len);
            // Parses ts as a long, so a row with a null or non-numeric timestamp throws here
            // before the cursor is closed.
            pushMsgBRObject.setTs(Long.parseLong(ts));
            pushMsgBRObject.setIsread(isread);
        }
        cursor.close();
        return pushMsgBRObject;
    }

}
