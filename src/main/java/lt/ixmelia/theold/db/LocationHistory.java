/*
 * Stores and reads location records in the loc_his_table SQLite table, each record identified by
 * its token together with its device id. Writes go through save, which checks the pair with
 * isTokenExists and then updates the matching row or inserts a new one; both paths build their
 * column values with packData. Reads either collect one device's records for a calendar day,
 * newest first, or fetch a single record or its timestamp by token and device. Every method
 * reaches the database through the SQLiteDBHelper obtained at construction.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.util.ArrayList;

import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.utils.LogUtils;

public class LocationHistory {
	private static final String TAG = LocationHistory.class.getSimpleName();
	public LocationHistory(Context context) {
		sqliteDBHelper = SQLiteDBHelper.getInstance(context);
	}
	
	/**
	 * Obtained once in the constructor; each query and write asks it for a readable or writable
	 * database at call time.
	 */
	private SQLiteDBHelper sqliteDBHelper;
	
	 /**
	  * Column names of the history table; TOKEN and DEVICEID together select a single record in
	  * the lookup, update and existence-check methods.
	  */
	 public static final String TABLE_NAME = "loc_his_table";
	 public static final String DEVICEID = "deviceid";
     public static final String TIMESTAMP = "timestamp";
     public static final String LONGITUDE = "longitude";
     public static final String LATITUDE = "latitude";
     public static final String FROM = "_from";
     public static final String RANGE = "range";
     public static final String BATTERY = "battery";
     public static final String ADDR = "addr";
     public static final String CMD = "cmd";
     public static final String TOKEN = "token";
     public static final String M_V = "m_v";
	 
	 /**
	  * Returns all records of one device whose TIMESTAMP, in seconds, falls on the given local
	  * day, newest first. The list is empty when nothing matches or the query fails. This method
	  * is synchronized on this instance, as is queryLocBean.
	  */
	 public synchronized ArrayList<LocBean> queryLocHis(String dateStr,String deviceId) {
		 ArrayList<LocBean> locBeans = new ArrayList<LocBean>();
		 
		 long dayStart;
		 long dayEnd;
		 // dateStr must be in yyyy-mm-dd form because Timestamp.valueOf parses it with a time
		 // appended, in the default time zone. Any other form throws IllegalArgumentException
		 // here, before the try, so the exception reaches the caller.
		 Timestamp dayStartTs = Timestamp.valueOf(dateStr+" 00:00:00");
		 // getTime is in milliseconds, so dividing by 1000 gives the seconds the table stores. On
		 // an ordinary day the two bounds are 86399 seconds apart.
		 dayStart = dayStartTs.getTime()/1000;
		 Timestamp dayEndTs = Timestamp.valueOf(dateStr+" 23:59:59");
		 dayEnd = dayEndTs.getTime()/1000;
		 
		 Cursor c = null;
		 try {
			// The bounds are numbers written into the selection, and both ends are included, while
			// the device id is bound as an argument. Sorting TIMESTAMP descending puts the latest
			// record first in the list.
			c = sqliteDBHelper.getReadableDatabase().query(TABLE_NAME,
						null, TIMESTAMP+" >= "+dayStart+" and "+TIMESTAMP+" <= "+dayEnd+" and "+DEVICEID+"=?" ,
						new String[] { deviceId }, null, null, TIMESTAMP+" desc");
			 if (c != null) {
				 boolean hasRow =c.moveToFirst();
				 while(hasRow) {
					 String deviceid = c.getString(c.getColumnIndex(DEVICEID));
					 long timestamp = c.getLong(c.getColumnIndex(TIMESTAMP));
					 double latitude = c.getDouble(c.getColumnIndex(LATITUDE));
					 double longitude = c.getDouble(c.getColumnIndex(LONGITUDE));
					 int from = c.getInt(c.getColumnIndex(FROM));
					 int range = c.getInt(c.getColumnIndex(RANGE));
					 int battery = c.getInt(c.getColumnIndex(BATTERY));
					 String addr = c.getString(c.getColumnIndex(ADDR));
					 String cmd = c.getString(c.getColumnIndex(CMD));
					 String token = c.getString(c.getColumnIndex(TOKEN));
					 int m_v = c.getInt(c.getColumnIndex(M_V));
					 LocBean  bean = new LocBean(deviceid, timestamp, longitude, latitude,
							 from, range, battery, addr,cmd,token,m_v);
					 locBeans.add(bean);	 
					hasRow =c.moveToNext();
				 }
				 
			}
		} catch (Exception e) {
			// Errors are only printed, so the caller receives whatever rows were added before the
			// failure.
			e.printStackTrace();
		}finally{
			if (c !=null) {
				c.close();
			}
		}
		 return locBeans;
	 }
	 
	 /**
	  * Returns a bean built from the first row matching both token and device id, or null when
	  * none matches or the query fails.
	  */
	 public synchronized LocBean queryLocBean(String tokenStr,String deviceId) {
		 LocBean  bean = null;
		 Cursor c = null;
		 try {
			 c = sqliteDBHelper.getReadableDatabase().query(TABLE_NAME,
						null, TOKEN+" = ? and "+DEVICEID+" =?" ,
						new String[] { tokenStr , deviceId}, null, null, null);
			 if (c != null &&  c.moveToFirst()) {
				 String deviceid = c.getString(c.getColumnIndex(DEVICEID));
				 long timestamp = c.getLong(c.getColumnIndex(TIMESTAMP));
				 double latitude = c.getDouble(c.getColumnIndex(LATITUDE));
				 double longitude = c.getDouble(c.getColumnIndex(LONGITUDE));
				 int from = c.getInt(c.getColumnIndex(FROM));
				 int range = c.getInt(c.getColumnIndex(RANGE));
				 int battery = c.getInt(c.getColumnIndex(BATTERY));
				 String addr = c.getString(c.getColumnIndex(ADDR));
				 String cmd = c.getString(c.getColumnIndex(CMD));
				 String token = c.getString(c.getColumnIndex(TOKEN));
				 int m_v = c.getInt(c.getColumnIndex(M_V));
				  bean = new LocBean(deviceid, timestamp, longitude, latitude,
						 from, range, battery, addr,cmd,token,m_v);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c !=null) {
				c.close();
			}
		}
		 return bean;
	 }
	 
	 /**
	  * Saves each bean in list order through save(LocBean). A null list throws, and each bean with
	  * an empty token is skipped.
	  */
	 public void save(ArrayList<LocBean> beans) {
		 for (int i = 0; i < beans.size(); i++) {
			 LocBean bean = beans.get(i);
			 save(bean);
		}
	 }
	 
	 /**
	  * Updates the row with the same token and device id if one exists; otherwise the bean is
	  * inserted as a new row.
	  */
	 public void save(LocBean bean) {
		 
		 String token = bean.getToken();
		 // Without a token the record could not be matched later, so nothing is written.
		 if(TextUtils.isEmpty(token)) {
			 return;
		 }
		 boolean isExists = isTokenExists(token,bean.getDeviceid() );
		 if(isExists) {
			 update( bean);
		 }else {
			 insert( bean);
		 }
		 
	 }
	 
	 /**
	  * Builds the column values for insert and update. Null strings and zero integers are left
	  * out, so on update such a column keeps its stored value; for example, a bean with battery 0
	  * does not overwrite an earlier battery reading.
	  */
	 private ContentValues packData(LocBean bean) {
		 if(bean==null){
			 throw new RuntimeException("packData() bean can not be empty");
		 }
		 
		 ContentValues cv = new ContentValues();
		 
		 if (bean.getDeviceid()!=null) {
			 cv.put(DEVICEID, bean.getDeviceid());
		}
		 if (bean.getTimestamp()!=0) {
			 cv.put(TIMESTAMP, bean.getTimestamp());
		}
		
		 if (bean.getLongitude()!= Double.NaN) {
			 cv.put(LONGITUDE, bean.getLongitude());
		}
		 if (bean.getLatitude()!=Double.NaN) {
			 cv.put(LATITUDE, bean.getLatitude());
		}
		 if (bean.getFrom()!= 0) {
			 cv.put(FROM, bean.getFrom());
		}
		 if (bean.getRange()!=0) {
			 cv.put(RANGE, bean.getRange());
		}
		 if (bean.getBattery()!=0) {
			 cv.put(BATTERY, bean.getBattery());
		}
		 if (bean.getAddr()!=null) {
			 cv.put(ADDR, bean.getAddr());
		}
		 if (bean.getCmd()!=null) {
			 cv.put(CMD, bean.getCmd());
		}
		 if (bean.getToken()!=null) {
			 cv.put(TOKEN, bean.getToken());
		}
		 if (bean.getM_v()!=0) {
			 cv.put(M_V, bean.getM_v());
		}
		 return cv;
	 }
	 
	 /**
	  * The result is the new row id, or -1 if SQLite rejected the insert; it is only logged.
	  */
	 private void insert(LocBean bean) {
		ContentValues  cv = packData(bean);
		 long result = sqliteDBHelper.getWritableDatabase().insert(TABLE_NAME, null, cv);
		 LogUtils.e(TAG, "insert:"+cv.toString()+"   "+result);
	 }
	 
	 private void update(LocBean bean) {
		 if(bean==null){
			 throw new RuntimeException(" update() bean can not be empty");
		 }
		 ContentValues  cv = packData(bean);
		 String[] args= new String[]{bean.getToken(),bean.getDeviceid()};
		 // The result is the number of rows changed by the token and device match; it is only
		 // logged.
		 int result = sqliteDBHelper.getWritableDatabase().update(TABLE_NAME, cv, TOKEN+"=? and "+DEVICEID+"=?", args);
		 
		 LogUtils.e(TAG, "update:"+cv.toString()+"   "+result);
	 }
	 

	/**
	 * 判断某条记录是否存在
	 */
	public boolean isTokenExists(String token,String deviceid) {
		// Stays false when no row matches or the query throws, so a failed check leads save to
		// insert.
		boolean isExists = false;
		
		Cursor c = null;
		try {
			c = sqliteDBHelper.getReadableDatabase().query(TABLE_NAME,
					null, TOKEN+" = ? and "+DEVICEID+"=?" ,
					new String[] { token, deviceid}, null, null, null);

			if(c != null){
				isExists = c.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c !=null) {
				c.close();
			}
		}
		
		return isExists;
	}
	
	 /**
	  * Returns the first matching row's TIMESTAMP read as a string, or null when there is no match
	  * or the query fails.
	  */
	 public String getLocationTime(String token,String deviceId) {
		 String timestamp = null ;
		 Cursor c = null;
		 try {
			 c = sqliteDBHelper.getReadableDatabase().query(TABLE_NAME,
						 null, TOKEN+" = ? and "+DEVICEID+"=?" ,
						 new String[] { token , deviceId}, null, null, null);
			 if (c != null &&  c.moveToFirst()) {
				 timestamp = c.getString(c.getColumnIndex(TIMESTAMP));
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c !=null) {
				c.close();
			}
		}
		 return timestamp;
	 }
	 

}
