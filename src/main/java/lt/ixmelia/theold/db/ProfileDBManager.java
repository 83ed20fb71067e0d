/*
 * Stores one profile row per pid in table_profile. saveToDB counts the rows with the bean's pid
 * and then updates them or inserts a new row; both paths take their values from packData.
 * queryProfileBean reads the row back into a ProfileBean. The readable and writable database
 * handles are taken from the shared SQLiteDBHelper when the manager is created.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lt.ixmelia.theold.bean.ProfileBean;
import lt.ixmelia.theold.utils.LogUtils;

public class ProfileDBManager {
	private static final String TAG = ProfileDBManager.class.getSimpleName();
	
	private SQLiteDatabase mDBwrite;
	private SQLiteDatabase mDBRead;
	
	public static final String TABLE_NAME = "table_profile";
	public static final String PID = "pid";
	public static final String VIP = "vip";
	public static final String IOT = "iot";
	public static final String CMD = "cmd";
	public static final String TEL = "tel";
	public static final String TID = "tid";

	public ProfileDBManager(Context context) {
		SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context);

		mDBwrite = dbHelper.getWritableDatabase();
		mDBRead = dbHelper.getReadableDatabase();
	}

	/**
	 * Returns a bean with the requested pid set. When no row exists, the other fields keep
	 * whatever defaults ProfileBean gives them.
	 */
	public synchronized ProfileBean queryProfileBean(String pid) {
		ProfileBean data = new ProfileBean();
		data.setPid(pid);

		String sql = "select * from " + TABLE_NAME + " where " + PID + "=?";

		// String.valueOf turns a null pid into the text "null", so the query then looks for that
		// literal value instead of failing.
		Cursor c = mDBRead.rawQuery(sql, new String[] { String.valueOf(pid) });
		if (c.getCount() != 0) {
			int vip_index = c.getColumnIndex(VIP);
			int iot_index = c.getColumnIndex(IOT);
			int cmd_index = c.getColumnIndex(CMD);
			int tel_index = c.getColumnIndex(TEL);
			int tid_index = c.getColumnIndex(TID);
			if (c.moveToFirst()) {
				int vip = c.getInt(vip_index);
				int iot = c.getInt(iot_index);
				int cmd = c.getInt(cmd_index);
				String tel = c.getString(tel_index);
				String tid = c.getString(tid_index);
				data.setVip(vip);
				data.setIot(iot);
				data.setCmd(cmd);
				data.setTel(tel);
				data.setTid(tid);
			}
		}
		c.close();
		LogUtils.e(TAG, data.toString());
		return data;
	}
	
	/**
	 * Counts existing rows for the pid and closes the cursor before writing. It then updates when
	 * any row exists and inserts otherwise.
	 */
	public void saveToDB(ProfileBean profileBean) {
		LogUtils.e(TAG, "saveToDB:"+profileBean.toString());
		String pidStr = profileBean.getPid();
		String sql = "select * from " + TABLE_NAME + " where " + PID + "=?";
		Cursor c = mDBRead.rawQuery(sql, new String[] { String.valueOf(pidStr) });
		int count = c.getCount();
		c.close();
		if (count != 0) {
			update(profileBean);
		} else {
			insert(profileBean);
		}
	}

	private void update(ProfileBean profileBean) {
		ContentValues cv = packData(profileBean);
		int code = mDBwrite.update(TABLE_NAME, cv, PID + "=?",
				new String[] { profileBean.getPid() });
		LogUtils.e(TAG, code+"update:"+profileBean.toString());
	}

	private void insert(ProfileBean profileBean) {
		ContentValues cv = packData(profileBean);
		long code = mDBwrite.insert(TABLE_NAME, null, cv);
		LogUtils.e(TAG, code+"insert:"+profileBean.toString());
	}

	/**
	 * Puts every column, including null strings, so an update replaces all stored fields with the
	 * bean's values.
	 */
	private ContentValues packData(ProfileBean profileBean) {
		if (profileBean == null) {
			throw new RuntimeException("packData() ProfileBean can not be empty");
		}
		ContentValues cv = new ContentValues();
		cv.put(PID, profileBean.getPid());
		cv.put(CMD, profileBean.getCmd());
		cv.put(IOT, profileBean.getIot());
		cv.put(VIP, profileBean.getVip());
		cv.put(TEL, profileBean.getTel());
		cv.put(TID, profileBean.getTid());
		return cv;
	}
}
