/*
 * Stores a watch profile's identifiers and three integer flags, with public constants for the flag
 * values; clone returns a shallow copy whose fields are primitives and immutable Strings.
 */
package lt.ixmelia.theold.bean;

/**
 * @category 档案信息
 */
public class ProfileBean implements Cloneable {

    /** VIP */
	public static final int VIP_Y = 1;
	/**
	 * Vip starts at 0, the same as VIP_N, so an unset profile reads as non-VIP.
	 */
	public static final int VIP_N = 0;

    /** iot */
	public static final int IOT_Y = 1;
	public static final int IOT_N = 0;

    /** cmd */
	public static final int CMD_SMS = 0;
	public static final int CMD_SERVER = 1;


	/** 档案id(手表) */
	private String pid;
    /** vip(手表) */
	private int Vip = 0;
    /** iot(手表) */
	private int Iot = -1;
    /** cmd(手表 0/sms 1/server) */
	private int Cmd = -1;
    /** 电话号码 */
	private String tel;
    /** tid */
	private String tid;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getVip() {
		return Vip;
	}

	/**
	 * Setters store any int without checking it against the constants.
	 */
	public void setVip(int vip) {
		Vip = vip;
	}

	/**
	 * Returns -1 until setIot is called, matching neither IOT_Y nor IOT_N; getCmd behaves the same
	 * way against CMD_SMS and CMD_SERVER.
	 */
	public int getIot() {
		return Iot;
	}

	public void setIot(int iot) {
		Iot = iot;
	}

	public int getCmd() {
		return Cmd;
	}

	public void setCmd(int cmd) {
		Cmd = cmd;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	@Override
	public String toString() {
		return "ProfileBean [pid=" + pid + ", Vip=" + Vip + ", Iot=" + Iot
				+ ", Cmd=" + Cmd + ", tel=" + tel + ", tid:"+ tid + "]";
	}

	@Override
	public ProfileBean clone() throws CloneNotSupportedException{
		return (ProfileBean) super.clone();
	}
}
