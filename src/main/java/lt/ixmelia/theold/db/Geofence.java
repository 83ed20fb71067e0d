/*
 * Wraps one row of the safe zone table: a Builder collects whichever fence fields are known, and
 * build() produces a Geofence that holds those values plus the database helper. insert and update
 * write only the fields that were set, through packData, and packHashMapData applies the same
 * set-field rule to make string key/value pairs tagged with an action code. Reads go the other
 * way: queryGeofenceList and isGeofenceNameExists look rows up by device id, while selectWithQuery
 * and selectWithRawQuery return open cursors that the caller must close.
 */
package lt.ixmelia.theold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import lt.ixmelia.theold.bean.GeofenceBean;
import lt.ixmelia.theold.utils.LogUtils;

public class Geofence {

    private SQLiteDBHelper sqliteDBHelper;

    /**
     * Action codes stored as the "action" entry by packHashMapData; nothing in this class branches
     * on them.
     */
    public static final int ACTION_ADD = 0;

    public static final int ACTION_DEL = 1;

    public static final int ACTION_UPDATE = 2;

    /**
     * Table name used by every read and write here; the string constants below are its column
     * names.
     */
    public static final String TABLE_SAFE_ZONE = "safe_zone_table";

    /**
     * Geofence device id
     */
    public static final String DEVID = "id_device";


    /**
     * fence id
     */
    public static final String GEOFENCEID = "geofenceid";

    /**
     * the fence`s name
     */
    public static final String GEOFENCENAME = "alias";
    /**
     * the fence`s address
     */
    public static final String GEOFENCEADDR = "addr";
    /**
     * latitude
     */
    public static final String LATITUDE = "latitude";
    /**
     * longitude
     */
    public static final String LONGITUDE = "longitude";
    /**
     * the time of enter fence
     */
    public static final String TIMEENTER = "in_ts";
    /**
     * the time of leave fence
     */
    public static final String TIMELEAVE = "out_ts";
    /**
     * work day
     */
    public static final String DAYS = "days";
    /**
     * radius
     */
    public static final String RADIUS = "radius";
    /**
     * safe level
     */
    public static final String SAFELEVEL = "safe_level";

    /**
     * Each field's starting value also marks it as unset: null for strings, -1 for id, times, days
     * and level, 0 for radius and 0.0 for coordinates. packData and packHashMapData skip any field
     * still at its marker, so a partly filled Geofence only touches the columns it was given.
     */
    private String devID;
    private int geofenceID = -1;
    private String geofenceName;
    private String geofenceAddr;

    private double latitude = 0.0;
    private double longitude = 0.0;

    private int enterTime = -1;
    private int leaveTime = -1;

    private int workDay = -1;
    private int radius = 0;

    private int safeLevel = -1;

    /**
     * Copies every builder value, including the helper obtained in Builder(Context), so the new
     * object can reach the database without its own Context.
     */
    private Geofence(Builder builder) {
        sqliteDBHelper = builder.sqliteDBHelper;
        this.devID = builder.devID;
        this.geofenceID = builder.geofenceID;
        this.geofenceName = builder.geofenceName;
        this.geofenceAddr = builder.geofenceAddr;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.enterTime = builder.enterTime;
        this.leaveTime = builder.leaveTime;
        this.workDay = builder.workDay;
        this.radius = builder.radius;
        this.safeLevel = builder.safeLevel;
    }

    /**
     * Every setter returns the same builder so calls chain, and unset fields keep the outer
     * class's markers; for example new Builder(ctx).devID("d").radius(200).build() packs only
     * id_device and radius.
     */
    public static class Builder {
        private SQLiteDBHelper sqliteDBHelper;
        private String devID;
        private int geofenceID = -1;
        private String geofenceName;
        private String geofenceAddr;
        private double latitude = 0.0;
        private double longitude = 0.0;
        private int enterTime = -1;
        private int leaveTime = -1;
        private int workDay = -1;
        private int radius = 0;
        private int safeLevel = -1;

        public Builder(Context context) {
            // The helper comes from SQLiteDBHelper.getInstance, so each Geofence from this builder
            // uses whatever helper that call returns.
            sqliteDBHelper = SQLiteDBHelper.getInstance(context);
        }

        public Builder devID(String val) {
            this.devID = val;
            return this;
        }

        public Builder geofenceID(int val) {
            this.geofenceID = val;
            return this;
        }

        public Builder geofenceName(String val) {
            this.geofenceName = val;
            return this;
        }

        public Builder geofenceAddr(String val) {
            this.geofenceAddr = val;
            return this;
        }

        public Builder latitude(double val) {
            this.latitude = val;
            return this;
        }

        public Builder longitude(double val) {
            this.longitude = val;
            return this;
        }

        public Builder enterTime(int val) {
            this.enterTime = val;
            return this;
        }

        public Builder leaveTime(int val) {
            this.leaveTime = val;
            return this;
        }

        public Builder workDay(int val) {
            this.workDay = val;
            return this;
        }

        public Builder radius(int val) {
            this.radius = val;
            return this;
        }

        public Builder safeLevel(int val) {
            this.safeLevel = val;
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }

    }



    /**
     * Builds the column values for insert and update from set fields only; for example
     * geofenceName "Home" with everything else unset gives a single alias entry.
     */
    private ContentValues packData() {
        ContentValues values = new ContentValues();
        if (this.devID != null)
            values.put(Geofence.DEVID, devID);
        if (this.geofenceID != -1)
            values.put(Geofence.GEOFENCEID, geofenceID);

        if (this.geofenceName != null)
            values.put(Geofence.GEOFENCENAME, this.geofenceName);

        if (this.geofenceAddr != null)
            values.put(Geofence.GEOFENCEADDR, this.geofenceAddr);

        // Both coordinates must be nonzero to be written: latitude 54.7 with longitude 0.0 writes
        // neither column, so a fence lying exactly on the equator or prime meridian loses its
        // position.
        if ((this.longitude != 0.0000d) && (this.latitude != 0.0000d)) {
            values.put(Geofence.LONGITUDE, this.longitude);
            values.put(Geofence.LATITUDE, this.latitude);
        }

        if (this.enterTime != -1)
            values.put(Geofence.TIMEENTER, this.enterTime);

        if (this.leaveTime != -1)
            values.put(Geofence.TIMELEAVE, this.leaveTime);
        if (this.workDay != -1)
            values.put(Geofence.DAYS, this.workDay);
        // A radius of 0 counts as unset, so zero can never be stored through this path.
        if (this.radius != 0)
            values.put(Geofence.RADIUS, this.radius);
        if (this.safeLevel != -1)
            values.put(Geofence.SAFELEVEL, this.safeLevel);
        return values;
    }
    /**
     * Insert a geofence to table
     */
    public void insert() {
        // Columns absent from the packed values are left for SQLite to fill; the returned row id,
        // which is -1 when the insert fails, is only logged.
        ContentValues values = packData();
        long id = sqliteDBHelper.getWritableDatabase().insert(TABLE_SAFE_ZONE, null,
                values);
        LogUtils.e("", "insert:" + values.toString() + "   " + id);
    }

    /**
     * Update a geofence to table
     */
    public void update(String whereClause, String[] whereArgs) {
        // Changes only the set columns, in every row the where clause matches; the affected-row
        // count is only logged.
        ContentValues values = packData();
        int count = sqliteDBHelper.getWritableDatabase().update(TABLE_SAFE_ZONE, values,
                whereClause, whereArgs);
        LogUtils.e("", "update:" + values.toString() + "   " + count);

    }

    /**
     * Delete a geofence to table
     */
    public void delete(String whereClause, String[] whereArgs) {
        // The object's own fields play no part here: the where clause alone picks the rows, and a
        // null clause removes every row.
        long id = sqliteDBHelper.getWritableDatabase().delete(TABLE_SAFE_ZONE, whereClause,
                whereArgs);
        LogUtils.e("", "delete:" + id);
    }

    /**
     * Query the information of geofence
     *
     */
    public Cursor selectWithRawQuery(String sql, String[] selectionArgs) {
        // Runs the caller's SQL as given, not limited to the safe zone table; the returned cursor
        // stays open.
        return sqliteDBHelper.getReadableDatabase().rawQuery(sql,
                selectionArgs);
    }

    public Cursor selectWithQuery(String[] columns, String selection,
                                  String[] selectionArgs, String orderBy) {
        // Passes null for grouping and having, so this is a plain filtered, ordered select on the
        // safe zone table; the cursor stays open.
        return sqliteDBHelper.getReadableDatabase().query(TABLE_SAFE_ZONE, columns, selection,
                selectionArgs,
                null, null, orderBy);
    }

    /**
     * Turns the set fields into string pairs, always led by "action" with the given code; device
     * id is never included.
     */
    public HashMap<String, String> packHashMapData(int action) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", String.valueOf(action));
        // The fence id goes under the key "id" rather than its column name, while the other keys
        // match the column names.
        if (this.geofenceID != -1)
            map.put("id", String.valueOf(geofenceID));
        if (this.geofenceName != null)
            map.put(GEOFENCENAME, this.geofenceName);
        if (this.geofenceAddr != null)
            map.put(GEOFENCEADDR, this.geofenceAddr);

        if ((this.longitude != 0.0000d) && (this.latitude != 0.0000d)) {
            map.put("longitude", String.valueOf(this.longitude));
            map.put("latitude", String.valueOf(this.latitude));
        }
        if (this.enterTime != -1)
            map.put("in_ts", String.valueOf(this.enterTime));
        if (this.leaveTime != -1)
            map.put("out_ts", String.valueOf(this.leaveTime));
        if (this.workDay != -1)
            map.put("days", String.valueOf(this.workDay));
        if (this.radius != 0)
            map.put("radius", String.valueOf(this.radius));
        if (this.safeLevel != -1)
            map.put("safe_level", String.valueOf(this.safeLevel));
        return map;
    }

    /**
     * @param devID
     * @return the geofence list, or null if there is none
     */
    public ArrayList<GeofenceBean> queryGeofenceList(String devID) {
        // A null or empty device id returns null before the database is touched.
        if (("").equals(devID) || null == devID)
            return null;
        ArrayList<GeofenceBean> arrayList = new ArrayList<GeofenceBean>();
        Cursor cursor = null;

        try {
            cursor = sqliteDBHelper.getReadableDatabase().query(TABLE_SAFE_ZONE, null,
                    Geofence.DEVID + "=?", new String[]{devID}, null, null, null);
            if (cursor == null) {
                return null;
            }
            // No matching rows also returns null, not an empty list, so callers must check for
            // null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Each value is read by column name, so the result does not depend on the table's
            // column order.
            do {
                String devid = cursor.getString(cursor.getColumnIndex(DEVID));
                int geofenceid = cursor.getInt(cursor.getColumnIndex(GEOFENCEID));
                String geofenceName = cursor.getString(cursor.getColumnIndex(GEOFENCENAME));
                String geofenceAddr = cursor.getString(cursor.getColumnIndex(GEOFENCEADDR));
                double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
                double longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
                int in_ts = cursor.getInt(cursor.getColumnIndex(TIMEENTER));
                int out_ts = cursor.getInt(cursor.getColumnIndex(TIMELEAVE));
                int work_days = cursor.getInt(cursor.getColumnIndex(DAYS));
                int radius = cursor.getInt(cursor.getColumnIndex(RADIUS));
                int safe_level = cursor.getInt(cursor.getColumnIndex(SAFELEVEL));
                GeofenceBean geofenceBean = new GeofenceBean(devid, geofenceid,
                        geofenceName, geofenceAddr, latitude, longitude, in_ts,
                        out_ts, work_days, radius, safe_level);
                arrayList.add(geofenceBean);
            } while (cursor.moveToNext());
            LogUtils.e("", "query:" + arrayList.toString());
            // Returning here still runs the finally block, which closes the cursor after every row
            // has been copied into beans.
            return arrayList;
        } catch (Exception e) {
            // Any failure is printed and the method falls through to return null, the same result
            // as finding no rows.
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return null;
    }

    /**
     * @param devID
     * @param geofenceName
     * @return Check if the safe zone names exist
     */
    public boolean isGeofenceNameExists(String devID, String geofenceName) {
        // A null or empty device id returns false without querying.
        if (("").equals(devID) || null == devID)
            return false;
        Cursor cursor = null;
        try {
            cursor = sqliteDBHelper.getReadableDatabase()
                    .query(TABLE_SAFE_ZONE,
                            null,
                            DEVID + "=? and " + GEOFENCENAME + "=?",
                            new String[]{devID, geofenceName},
                            null, null, null);
            if (cursor == null)
                return false;
            // True when at least one row matches both device id and name.
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return false;
    }

    /**
     * Runs a single statement that returns no rows, with no bind arguments.
     */
    public void execSql(String sql) {

        SQLiteDatabase db = sqliteDBHelper.getReadableDatabase();
        db.execSQL(sql);
    }
}
