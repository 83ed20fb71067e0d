/*
 * Holds a watch's settings as strings and turns them into a JSON upload body. Every setting field
 * carries @Expose, and getUploadBuffer builds a Gson that serializes only such fields, so a new
 * field must be annotated to reach the upload. clone gives a copy for editing, and toString prints
 * all exposed fields for logging.
 */
package lt.ixmelia.theold.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * 手表对象
 */
public class Device extends SynchronizedBean implements Cloneable {
	
	/**
	 * Log tag for the upload JSON; because it is static, Gson never writes it.
	 */
	private static final String TAG = Device.class.getSimpleName();

	/**
	 * Admin ACC ,管理员账号
	 */
	@Expose
	private String adminacc;
	/**
	 * 设备出生日期
	 */
	@Expose
	private String birthday;
	/**
	 * 设备编号
	 */
	@Expose
	private String devID;
	/**
	 * 设备命名
	 */
	@Expose
	private String devName;
	/**
	 * 二维码 用QR_code表示
	 */
	@Expose
	private String qr_code;
	/**
	 * 图像
	 */
	@Expose
	private String img_r;
	/**
	 * 设备命令方式
	 */
	@Expose
	private String cmd_mode;
	/**
	 * 跟踪模式
	 */
	@Expose
	private String cmt;
	/**
	 * 健康相关设置
	 */
	@Expose
	private String health;
	/**
	 * 手表的时间模式
	 */
	@Expose
	private String timeFormat;
	/**
	 * 手表的休眠时间
	 */
	@Expose
	private String sleepTime;

	/**
	 * 心率
	 */
	@Expose
	private String hr_rate;

	/**
	 * 心率间隔
	 */
	@Expose
	private String hr_mb;

	/**
	 * 心率间隔
	 */
	@Expose
	private String hr_me;

	/**
	 * 高心率
	 */
	@Expose
	private String hr_exh;

	/**
	 * 低心率
	 */
	@Expose
	private String hr_exl;

	/**
	 * 心率开关
	 */
	@Expose
	private String hr_swt;

	@Override
	public String toString() {
		// Prints the fields in declaration order; an unset field appears as the text null inside
		// the quotes, e.g. devName='null'.
		return "Device{" + "adminacc='" + adminacc + '\'' + ", birthday='"
				+ birthday + '\'' + ", devID='" + devID + '\'' + ", devName='"
				+ devName + '\'' + ", qr_code='" + qr_code + '\''
				+ ", img_r='" + img_r + '\'' + ", cmd_mode='" + cmd_mode + '\''
				+ ", cmt='" + cmt + '\'' + ", health='" + health + '\''
				+ ", timeFormat='" + timeFormat + '\'' + ", sleepTime='"
				+ sleepTime + '\'' + ", hr_rate='" + hr_rate + '\'' + ", hr_mb='" + hr_mb
				+ '\'' + ", hr_me='" + hr_me + '\'' + ", hr_exh='" + hr_exh
				+ '\'' + ", hr_exl='" + hr_exl + '\'' + ", hr_swt='" + hr_swt
				+ '\'' + '}';
	}

	@Override
	public Device clone() throws CloneNotSupportedException {
		// Delegates to super.clone(), a shallow copy; every field here is an immutable String, so
		// setters on the copy leave the original unchanged.
		return (Device) super.clone();
	}
	
	public String getAdminacc() {
		return adminacc;
	}

	public void setAdminacc(String adminacc) {
		this.adminacc = adminacc;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getImg_r() {
		return img_r;
	}

	public void setImg_r(String img_r) {
		this.img_r = img_r;
	}

	public String getCmd_mode() {
		return cmd_mode;
	}

	public void setCmd_mode(String cmd_mode) {
		this.cmd_mode = cmd_mode;
	}

	public String getCmt() {
		return cmt;
	}

	public void setCmt(String cmt) {
		this.cmt = cmt;
	}

	public String getHealth() {
		return health;
	}

	public void setHealth(String health) {
		this.health = health;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	public String getHr_rate() {
		return hr_rate;
	}

	public void setHr_rate(String hr_rate) {
		this.hr_rate = hr_rate;
	}

	public String getHr_mb() {
		return hr_mb;
	}

	public void setHr_mb(String hr_mb) {
		this.hr_mb = hr_mb;
	}

	public String getHr_me() {
		return hr_me;
	}

	public void setHr_me(String hr_me) {
		this.hr_me = hr_me;
	}

	public String getHr_exh() {
		return hr_exh;
	}

	public void setHr_exh(String hr_exh) {
		this.hr_exh = hr_exh;
	}

	public String getHr_exl() {
		return hr_exl;
	}

	public void setHr_exl(String hr_exl) {
		this.hr_exl = hr_exl;
	}

	public String getHr_swt() {
		return hr_swt;
	}

	public void setHr_swt(String hr_swt) {
		this.hr_swt = hr_swt;
	}

	/**
	 * @category 获取需上传的byte内容
	 * @return 需上传的byte内容
	 */
	public byte[] getUploadBuffer() {
		// Excluding fields without @Expose also drops any field inherited from SynchronizedBean
		// that lacks the annotation.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		// Gson omits null fields by default and every field here starts null, so only values that
		// were set appear: a Device with devID "A1" and devName "Kid" serializes as
		// {"devID":"A1","devName":"Kid"}.
		String deviceJson = gson.toJson(this);
		// The full JSON is logged at error level before each upload.
		LogUtils.e(TAG, "upload json:" + deviceJson);
		// getBytes() uses the platform default charset, which is UTF-8 on Android, so Chinese or
		// other non-ASCII names are sent as UTF-8 bytes.
		return deviceJson.getBytes();
	}

}
