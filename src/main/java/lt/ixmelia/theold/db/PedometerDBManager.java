/*
 * Keeps daily step records in table_dailysteps, one row per pid and date, through a single shared
 * instance that opens a writable and a readable database once. checkSqlDate and getSteps report
 * what is stored for a day, insert and update write a day, and delete and removeDbInfoByPid remove
 * one day or all days of a pid. query returns the stored days of one pid ordered by date.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lt.ixmelia.theold.bean.Pedometer;

public class PedometerDBManager {
	public static final String PID = "pid";
	public static final String DATE = "date";
	public static final String DAILY_STEPS = "steps";
	public static final String RANK = "rank";
	public static final String INFO_UPDATE = "isupdate";
	public static final String ID = "id";
	
	public static final String TABLE_NAME = "table_dailysteps";
	private SQLiteDatabase mDBwrite;
	private SQLiteDatabase mDBRead;
	private static PedometerDBManager mInstance = null;
	/**
	 * Status codes returned by checkSqlDate. STEP_NEED_UPDATE shares the value 0 with
	 * DATE_NOT_EXIST, and STEP_FAR_OUT shares 1 with DATE_EXIST.
	 */
	public static final int STEP_FAR_OUT = 1;
	public static final int STEP_NEED_UPDATE = 0;
	public static final int DATE_NOT_EXIST = 0;
	public static final int DATE_EXIST = 1;
	
	private PedometerDBManager(Context context) {
		SQLiteDBHelper sqliteDBHelper = SQLiteDBHelper.getInstance(context);
		
		if (sqliteDBHelper != null) {
			mDBwrite = sqliteDBHelper.getWritableDatabase();
			mDBRead = sqliteDBHelper.getReadableDatabase();
		}
	}
	
	/**
	 * Creates the instance on the first call; later calls ignore their context and return the same
	 * object.
	 */
	public static synchronized PedometerDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PedometerDBManager(context);
		}
		
		return mInstance;
	}
	
	public void removeDbInfoByPid(String pid) {		
		mDBwrite.delete(TABLE_NAME, PID+"=?", new String[]{pid});//删除PID关联的所有记录
	}
	
	/**
	 * 删除  pid和date对应条的目
	 * @param pid
	 * @param pedometer
	 */
	public void delete(String pid,Pedometer pedometer) {
		mDBwrite.delete(TABLE_NAME, PID+"=? and "+DATE+"=?", new String[]{pid,pedometer.getDate()});
	}
	
	/**
	 * Rewrites the steps and the update flag of the row for this pid and the pedometer's date. The
	 * rank is written only when mIsHigh is true; otherwise the stored rank stays.
	 */
	public void update(String pid,Pedometer pedometer,boolean mIsHigh) {
		ContentValues cv = new ContentValues();
		cv.put(DAILY_STEPS, pedometer.getSteps());

		if (mIsHigh) {
			cv.put(RANK, pedometer.getRank());
		}

		cv.put(INFO_UPDATE, pedometer.getInfoUpdate());
		mDBwrite.update(TABLE_NAME, cv, PID+"=? and "+DATE+"=?", new String[]{pid,pedometer.getDate()});
		
	}
	
	/**
	 * Adds a row with all five columns; it does not look for an existing row with the same pid and
	 * date.
	 */
	public void insert(String pid,Pedometer pedometer) {
		ContentValues cValues = new ContentValues();
		cValues.put(PID, pid);
		cValues.put(DATE, pedometer.getDate());
		cValues.put(DAILY_STEPS, pedometer.getSteps());
		cValues.put(RANK, pedometer.getRank());
		cValues.put(INFO_UPDATE, pedometer.getInfoUpdate());
		
		
		 mDBwrite.insert(TABLE_NAME, null, cValues);
		 
	}
	
	/** 判断数据库和数据元中是否存在这个日期的计步数据  */
	/**
	 * return int  STEP_NEED_UPDATE  0... the  status is delete or new
	 * return int  STEP_FAR_OUT  1 ...  exsit and update
	 * 
	 * */
	public int checkSqlDate(String pid,String date) {
		String sql = "select * from " + TABLE_NAME 
				+ " where " 
				+ DATE + "=? and " 
				+ PID + "=?";

		Cursor cursor = mDBRead.rawQuery(sql, new String[]{String.valueOf(date), String.valueOf(pid)});

		String sqlDate = "";
		int isUpdate = -1;

		// Only the first matching row is read.
		if(cursor.getCount() >= 1 && cursor.moveToFirst()) {
			sqlDate =  cursor.getString(cursor.getColumnIndex(DATE));
			isUpdate = cursor.getInt(cursor.getColumnIndex(INFO_UPDATE));
		}

		boolean isDateMissing = "".equals(sqlDate);
		int status = -1;

		if(isUpdate == 1) {
			status = STEP_FAR_OUT;
		} else if(isUpdate == 0) {
			status = STEP_NEED_UPDATE;
		} else if(isDateMissing && isUpdate == -1) {
			status = STEP_NEED_UPDATE;
		}
		cursor.close();
		return status;
	}
	
	/**
	 * Returns the step count of the first row for pid and date, or -1 when no row exists, so 0
	 * means a stored day with no steps.
	 */
	public int getSteps(String pid, String date) {
		int steps = -1;
		
		String sql = "select * from " + TABLE_NAME 
				+ " where " 
				+ DATE + "=? and " 
				+ PID + "=?";

		Cursor cursor = mDBRead.rawQuery(sql, new String[]{String.valueOf(date), String.valueOf(pid)});
		if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
			steps = cursor.getInt(cursor.getColumnIndex(DAILY_STEPS));
		} 
		
		cursor.close();
		return steps;
	}
	
	public ArrayList<Pedometer> query(String pid) {		
		// Reads every row ordered by DATE and keeps only those whose pid equals the argument; a
		// null pid throws on the first row.
		Cursor cursor = mDBRead.query(TABLE_NAME, null, null, null, null, null, DATE);
		
		boolean hasRow = cursor.moveToFirst();
		
		ArrayList<Pedometer> steps_list = new ArrayList<Pedometer>();
		
		int pid_index = cursor.getColumnIndex(PID);
		int date_index = cursor.getColumnIndex(DATE);
		int steps_index = cursor.getColumnIndex(DAILY_STEPS);
		int rank_index = cursor.getColumnIndex(RANK);
		int isupdate_index = cursor.getColumnIndex(INFO_UPDATE);
		
		while(hasRow) {			
			String pedometer_pid = cursor.getString(pid_index);
			
			if(pid.equals(pedometer_pid))  {
				String date = cursor.getString(date_index);
				int steps = cursor.getInt(steps_index);
				int rank = cursor.getInt(rank_index);
				int isupdate = cursor.getInt(isupdate_index);
				
				Pedometer pedometer = new Pedometer(date, steps, rank, isupdate);
				steps_list.add(pedometer);
			}
			
			hasRow = cursor.moveToNext();
		}
		
		cursor.close();
		
		return steps_list;
	}
}
