/*
 * Maps Device beans to and from rows of device_table, keyed by the devID column, through the
 * shared SQLiteDBHelper. saveToDB is the upsert path: isDeviceExist chooses update or insert. Both
 * writes go through packData, so the same seventeen columns are written either way.
 * queryDeviceInfo reads one device back into a new Device, while the select methods return raw
 * cursors the caller must close. Every public method is synchronized on the instance, which orders
 * calls only within one DeviceDBManager object.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.utils.LogUtils;

public class DeviceDBManager {
	private static final String TAG = DeviceDBManager.class.getSimpleName();

	// 设备表的表名
	public static final String TABLE_NAME = "device_table";
	
	public static final String DEVID = "devID";
	public static final String ADMINACC = "adminacc";
	public static final String DEVNAME = "devName";
	public static final String QR_CODE = "qr_code";
	public static final String IMG_R = "img_r";
	public static final String CMD_MODE = "cmd_mode";
	public static final String CMT = "cmt";
	public static final String HEALTH = "health";
	public static final String SLEEPTIME = "sleepTime";
	public static final String HR_SWT = "hr_swt";
	public static final String HR_RATE = "hr_rate";
	public static final String HR_MB = "hr_mb";
	public static final String HR_ME = "hr_me";
	public static final String HR_EXH = "hr_exh";
	public static final String HR_EXL = "hr_exl";
	public static final String TIMEFORMAT = "timeFormat";
	public static final String BIRTHDAY = "birthday";
	
	/**
	 * Fetched once in the constructor; each operation asks it for a database handle instead of
	 * keeping one.
	 */
	private SQLiteDBHelper sqliteDBHelper;
	
	public DeviceDBManager(Context context){
		sqliteDBHelper = SQLiteDBHelper.getInstance(context);
	}
	
	/**
	 * Every column is put, nulls included. An update therefore overwrites stored values with null
	 * wherever the bean field is null, unlike the heart-rate table, which skips nulls.
	 */
	private ContentValues packData(Device dev) {
		if (dev == null) {
			throw new RuntimeException("packData() Device can not be empty");
		}

		ContentValues cv = new ContentValues();
		cv.put(ADMINACC, dev.getAdminacc());
		cv.put(BIRTHDAY, dev.getBirthday());
		cv.put(CMD_MODE, dev.getCmd_mode());
		cv.put(CMT, dev.getCmt());
		cv.put(DEVID, dev.getDevID());
		cv.put(DEVNAME, dev.getDevName());
		cv.put(HEALTH, dev.getHealth());
		cv.put(HR_EXH, dev.getHr_exh());
		cv.put(HR_EXL, dev.getHr_exl());
		cv.put(HR_MB, dev.getHr_mb());
		cv.put(HR_ME, dev.getHr_me());
		cv.put(HR_RATE, dev.getHr_rate());
		cv.put(HR_SWT, dev.getHr_swt());
		cv.put(IMG_R, dev.getImg_r());
		cv.put(QR_CODE, dev.getQr_code());
		cv.put(SLEEPTIME, dev.getSleepTime());
		cv.put(TIMEFORMAT,dev.getTimeFormat());
		return cv;
	}
	
	public synchronized void insert(Device dev){
		ContentValues cv = packData(dev);
		SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure; here the result is only logged, and the
		// caller is not told.
		long rowId = db.insert(TABLE_NAME, null, cv);
		LogUtils.e(TAG, "insert:" + cv.toString() + "   " + rowId);
	}
	
	public synchronized void update(Device dev){
		if (dev == null) {
			throw new RuntimeException(" update() device can not be empty");
		}
		
		ContentValues cv = packData(dev);
		// Rows are matched on devID, and the devID column is rewritten with the same value; the
		// logged number is the count of rows changed.
		String[] whereArgs = { dev.getDevID() };
		SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
		int rowId = db.update(TABLE_NAME, cv, DEVID+"=?", whereArgs);
		LogUtils.e(TAG, "update:" + cv.toString() + "   " + rowId);
	}
	
	/**
	 * Selection and arguments reach SQLiteDatabase.delete unchanged, so a null selection removes
	 * every row in the table.
	 */
	public synchronized void delete(String selection, String[] selectionArgs) {
		SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
		int rowId = db.delete(TABLE_NAME, selection, selectionArgs);
		LogUtils.e(TAG, "delete:" + rowId);
	}

	

	/**
	 * The caller owns the cursor and must close it; the SQL may name any table, not only
	 * device_table.
	 */
	public synchronized Cursor selectWithRawQuery(String sql, String[] selectionArgs) {
		return sqliteDBHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	public synchronized Cursor selectWithQuery(String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		return sqliteDBHelper.getReadableDatabase().query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
	}

	public synchronized void saveToDB(Device device) {
		if (device == null) {
			throw new RuntimeException("saveToDB() device can not be empty");
		}

		// Calling the synchronized isDeviceExist, update and insert from here does not block,
		// because Java monitors are reentrant for the thread already holding the lock.
		boolean isExist = isDeviceExist(device.getDevID());
		if (isExist) {
			update(device);
		} else {
			insert(device);
		}
	}
	// 校验设备是否存在
		public synchronized boolean isDeviceExist(String dID) {
			boolean isExist = false;
			try{
					Cursor c = sqliteDBHelper.getReadableDatabase().query(TABLE_NAME, null,
							DEVID+"=?", new String[] { dID }, null, null, null);
					// A query failure is printed and reported as false, so saveToDB then inserts
					// instead of updating.
					if (c != null) {
						isExist = c.moveToFirst();
						c.close();
					}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return isExist;
		}

		public synchronized Device queryDeviceInfo(String dID) {
			// A Device is returned even when no row matches; then only devID is set and the other
			// fields keep their defaults.
			Device dev = new Device();
			dev.setDevID(dID);
			Cursor cur = null;
			try {
				SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
				cur = db.query(TABLE_NAME, null, DEVID+"=?", new String[] { dID }, null,
						null, null);
				if (cur != null) {
					if (cur.moveToFirst()) {

						// All columns are read before any setter runs. If getColumnIndex returns
						// -1 for a missing column, getString throws, the catch below handles it,
						// and dev still holds only the id.
						String adminacc = cur.getString(cur.getColumnIndex(ADMINACC));
						String birthday = cur.getString(cur.getColumnIndex(BIRTHDAY));
						String devName = cur.getString(cur.getColumnIndex(DEVNAME));
						String qr_code = cur.getString(cur.getColumnIndex(QR_CODE));
						String img_r = cur.getString(cur.getColumnIndex(IMG_R));
						String cmd_mode = cur.getString(cur.getColumnIndex(CMD_MODE));
						String cmt = cur.getString(cur.getColumnIndex(CMT));
						String health = cur.getString(cur.getColumnIndex(HEALTH));
						String sleepTime = cur.getString(cur.getColumnIndex(SLEEPTIME));
						String timeFormat = cur.getString(cur.getColumnIndex(TIMEFORMAT));
						String hr_exh = cur.getString(cur.getColumnIndex(HR_EXH));
						String hr_exl = cur.getString(cur.getColumnIndex(HR_EXL));
						String hr_mb = cur.getString(cur.getColumnIndex(HR_MB));
						String hr_me = cur.getString(cur.getColumnIndex(HR_ME));
						String hr_rate = cur.getString(cur.getColumnIndex(HR_RATE));
						String hr_swt = cur.getString(cur.getColumnIndex(HR_SWT));

						dev.setAdminacc(adminacc);
						dev.setBirthday(birthday);
						dev.setDevName(devName);
						dev.setQr_code(qr_code);
						dev.setImg_r(img_r);
						dev.setCmd_mode(cmd_mode);
						dev.setCmt(cmt);
						dev.setHealth(health);
						dev.setSleepTime(sleepTime);
						dev.setTimeFormat(timeFormat);
						dev.setHr_exh(hr_exh);
						dev.setHr_exl(hr_exl);
						dev.setHr_mb(hr_mb);
						dev.setHr_me(hr_me);
						dev.setHr_rate(hr_rate);
						dev.setHr_swt(hr_swt);

						LogUtils.e(TAG, "query:" + dev.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
			return dev;
		}

	/**
	 * Runs the statement as given and returns nothing; statements that produce rows belong in
	 * selectWithRawQuery.
	 */
	public synchronized void execSql(String sql) {
		SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
		db.execSQL(sql);
	}
}
