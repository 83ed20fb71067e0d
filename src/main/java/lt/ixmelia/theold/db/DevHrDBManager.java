/*
 * Stores heart-rate rows for watches in one table through a single shared instance. The bean to
 * write lives in a static field set by setINfo, and insert, save, update and isDataExists all read
 * it. So setINfo must run before those calls, and getInstance must run before setINfo, which
 * returns the instance and gets null until one exists. Reads and writes use separate readable and
 * writable handles taken once from SQLiteDBHelper.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lt.ixmelia.theold.bean.DevHrBean;

public class DevHrDBManager {


    public static final String TABLE_NAME = "devhrh";    //表名
    public static final String ID = "_id";    //唯一标识id
    public static final String HB = "hb";    //心率
    public static final String PID = "pid";    //手表id
    public static final String DATE = "datelong";    //时间

    /**
     * Both handles stay null when SQLiteDBHelper.getInstance returns null.
     */
    private SQLiteDatabase mDBwrite,mDBRead; // 数据库

    private static DevHrDBManager mInstance;
    /**
     * Static and shared by all callers: a later setINfo replaces the bean used by every following
     * write or existence check.
     */
    private static DevHrBean devHrBean;


    private DevHrDBManager(Context context) {
        SQLiteDBHelper helper = SQLiteDBHelper.getInstance(context);
        if (helper == null) {
            return;
        }
        mDBwrite = helper.getWritableDatabase();
        mDBRead = helper.getReadableDatabase();
    }

    /**
     * 单例模式中获取唯一的DevHrDBManager实例
     */
    public static synchronized DevHrDBManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new DevHrDBManager(context);
        }

        return mInstance;
    }

    //传过来的信息
    public static synchronized DevHrDBManager setINfo(DevHrBean hrBean) {
        DevHrDBManager.devHrBean = hrBean;
        return mInstance;
    }



    public synchronized void insert() {

            ContentValues values = packDevData();
            mDBwrite.insert(TABLE_NAME, null, values);

    }

    /**
     * 保存到数据库，判断是否已经保存过，如果不存在就存到数据库中
     */
    public synchronized void save() {
        // A row is inserted only when none matches the bean's pid, time and hb. For example,
        // saving pid "A", time 1000, hb "72" twice stores one row.
        boolean isExist = isDataExists();
        if (!isExist) {
            insert();
        }
    }

    /**
     * 清除该手表的所有记录
     */
    public synchronized void clean(String pid) {
        mDBwrite.delete(TABLE_NAME, PID+ "=?" , new
                String[] { pid });
    }


    /**
     * 更新心率记录
     *
     * @param whereClause
     * @param whereArgs
     */
    public synchronized void update(String whereClause, String[] whereArgs) {
        // The rows are chosen by the caller's where clause, not by the bean; every matching row
        // gets the bean's non-null fields.
        ContentValues values = packDevData();
        mDBwrite.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     *  根据手表id查询心率记录，按时间排序
     *
     * @return
     */
    public synchronized Cursor selectByPid(String pid) {
        // Ascending order by datelong, since no direction is given; the caller must close the
        // returned cursor.
        return mDBRead.query(TABLE_NAME, null, PID+ "=?", new String[] { pid }, null, null, DATE);
    }

    private ContentValues packDevData() {
        ContentValues values = new ContentValues();

        // Null bean fields are left out, so insert leaves those columns at their defaults and
        // update leaves them unchanged.
        if (devHrBean.getHb() != null) {
            values.put(HB, devHrBean.getHb());
        }
        if (devHrBean.getPid() != null) {
            values.put(PID, devHrBean.getPid());
        }
        if (devHrBean.getTime() != null) {
            values.put(DATE, devHrBean.getTime());
        }

        return values;
    }

    /**
     * Deletes only rows matching all three values, with time bound as text; returns the number of
     * rows removed.
     */
    public int delete(String pid,Long time,String hb) {
        return mDBwrite.delete(TABLE_NAME,PID+"=? and "+DATE+"=? and "+HB+"=? " , new
                String[] { pid ,time+"",hb});
    }

    public boolean isDataExists() {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // Time is bound as text by concatenation, so 1000L becomes "1000". Any query failure
            // is caught and reported as not existing.
            cursor = mDBRead.query(TABLE_NAME, null, PID+"=? and "+DATE+"=? and "+HB+"=? ", new
                    String[] { devHrBean.getPid() ,devHrBean.getTime()+"",devHrBean.getHb() }, null, null, null);
            if (cursor != null && cursor.moveToFirst()){
                isExist = true;
            }
        } catch (Exception e) {
            isExist = false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return isExist;
    }


}
