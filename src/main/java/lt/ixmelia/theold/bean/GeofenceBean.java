/*
 * Carries one geofence of a device: a centre point with a radius, a name and an address, and
 * integer time, weekday and level settings. It implements Serializable with a fixed
 * serialVersionUID so instances can go through Java serialization. The fields are package-private,
 * so classes in the bean package can read them directly as well as through the getters.
 */
package lt.ixmelia.theold.bean;

import java.io.Serializable;

public class GeofenceBean implements Serializable {

	/**
	 * Keeping this value fixed lets serialized instances be read back after compatible field
	 * changes; changing it makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 3632222088453516625L;

	/** 设备id */
	String devID;
    /** 电子围栏id */
	int		geofenceID			= -1;
    /** 电子围栏名称 */
	String  geofenceName;
    /** 电子围栏地址 */
	String  geofenceAddr;
    /** 电子围栏中心点纬度 */
	double	latitude			= 0;
    /** 电子围栏中心点经度 */
	double	longitude			= 0;
    /** 禁止进入时间 */
	int		enterTime			= -1;
    /** 禁止离开时间 */
	int		leaveTime			= -1;
    /** 工作日情况 */
	int		workDay				= -1;
    /** 电子围栏半径 */
	int		radius				= 0;
    /** 提示安全级别 */
	int		safeLevel		= -1;

	/**
	 * Leaves the field defaults: geofenceID, enterTime, leaveTime, workDay and safeLevel at -1,
	 * latitude, longitude and radius at 0, and the strings null.
	 */
	public GeofenceBean() {

	}

	/**
	 * Neighbouring parameters share types (latitude and longitude are both doubles, the five
	 * trailing ones are ints), so swapping two of them still compiles; keep call sites in this
	 * order.
	 */
	public GeofenceBean(String devID,int geofenceID,String geofenceName,String geofenceAddr,double latitude,double longitude,
            int enterTime,int leaveTime,int workDay,int radius,int safeLevel){

		this.devID = devID;
		this.geofenceID = geofenceID;
		this.geofenceName = geofenceName;
		this.geofenceAddr = geofenceAddr;
		this.latitude = latitude;
		this.longitude = longitude;
		this.enterTime = enterTime;
		this.leaveTime = leaveTime;
		this.workDay = workDay;
		this.radius = radius;
		this.safeLevel = safeLevel;


	}

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public int getGeofenceID() {
		return geofenceID;
	}

	public void setGeofenceID(int geofenceID) {
		this.geofenceID = geofenceID;
	}

	public String getGeofenceName() {
		return geofenceName;
	}

	public void setGeofenceName(String geofenceName) {
		this.geofenceName = geofenceName;
	}

	public String getGeofenceAddr() {
		return geofenceAddr;
	}

	public void setGeofenceAddr(String geofenceAddr) {
		this.geofenceAddr = geofenceAddr;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getEnterTime() {
		return enterTime;
	}

	public void setEnterTime(int enterTime) {
		this.enterTime = enterTime;
	}

	public int getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(int leaveTime) {
		this.leaveTime = leaveTime;
	}

	public int getWorkDay() {
		return workDay;
	}

	public void setWorkDay(int workDay) {
		this.workDay = workDay;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getSafeLevel() {
		return safeLevel;
	}

	public void setSafeLevel(int safeLevel) {
		this.safeLevel = safeLevel;
	}

	@Override
	public String toString() {
		return "GeofenceBean[ devID:" + devID + " geofenceID:"+geofenceID+" geofenceName:"+geofenceName  + " geofenceAddr:"+geofenceAddr
				+ " latitude:" + latitude +" longitude:"+longitude+ " enterTime:"+enterTime
				 + " leaveTime:"+leaveTime +" workDay:"+workDay
				+" radius:"+radius+" safeLevel:"+safeLevel+ "]";
	}
}
