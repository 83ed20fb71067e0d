/*
 * Holds account details as strings and turns them into a JSON upload body as Device does:
 * getUploadBuffer serializes only @Expose fields, and clone gives a copy for editing. Unlike
 * Device, every field starts as an empty string, so the upload carries all six keys even when
 * nothing was set.
 */
package lt.ixmelia.theold.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import lt.ixmelia.theold.interf.SynchronizedBean;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * @category 关于用户相关信息存储，网络上传下载使用的数据对象
 */
public class UserInfo extends SynchronizedBean implements Cloneable {

	private static final String TAG = UserInfo.class.getSimpleName();

	/**
	 * Public and static, so Gson never includes it in the upload JSON.
	 */
	public static final String UPLOAD_DOWNLOAD_USERINFO_ID = "c2000003";

	/**
	 * 账号id
	 */
	@Expose
	private String accID = "";
	/**
	 * 电话号码
	 */
	@Expose
	private String phone = "";
	/**
	 * 账号名称
	 */
	@Expose
	private String accName = "";
	/**
	 * 邮箱
	 */
	@Expose
	private String email = "";

	/**
	 * 分组信息
	 */
	@Expose
	private String groupinfo = "";

	/**
	 * 图像
	 */
	@Expose
	private String img_r = "";

	@Override
	public String toString() {
		return "UserInfo{" + "accID='" + accID + '\'' + ", phone='" + phone
				+ '\'' + ", accName='" + accName + '\'' + ", email='" + email
				+ '\'' + ", groupinfo='" + groupinfo + '\'' + ", img_r='"
				+ img_r + '\'' + '}';
	}

	@Override
	public UserInfo clone() throws CloneNotSupportedException {
		// Shallow copy; all fields are immutable Strings, so the copy can be changed without
		// touching the original.
		return (UserInfo) super.clone();
	}

	public String getAccID() {
		return accID;
	}

	public void setAccID(String accID) {
		this.accID = accID;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAccName() {
		return accName;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGroupinfo() {
		return groupinfo;
	}

	public void setGroupinfo(String groupinfo) {
		this.groupinfo = groupinfo;
	}

	public String getImg_r() {
		return img_r;
	}

	public void setImg_r(String img_r) {
		this.img_r = img_r;
	}

	/**
	 * @category 获取需上传的byte内容
	 * @return 需上传的byte内容
	 */
	public byte[] getUploadBuffer() {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		// A new UserInfo with only accID set to "7" serializes as
		// {"accID":"7","phone":"","accName":"","email":"","groupinfo":"","img_r":""}; a field set
		// to null is left out instead.
		String userinfojson = gson.toJson(this);
		LogUtils.e(TAG, "upload json:" + userinfojson);
		// Encoded with the platform default charset, which is UTF-8 on Android.
		return userinfojson.getBytes();
	}
}
