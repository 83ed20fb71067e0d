/*
 * Groups an on/off flag with five string values in the same shape as Device's hr_* fields, though
 * here the switch is a boolean rather than a string.
 */
package lt.ixmelia.theold.bean;

public class HbSetBean {

	private boolean isopen;
	private String rate;
	private String mb;
	private String me;
	private String exh;
	private String exl;

	/**
	 * There is no no-arg constructor, so every value must be supplied up front; strings are stored
	 * as given, including null.
	 */
	public HbSetBean(boolean isopen, String rate, String mb, String me,
			String exh, String exl) {
		super();
		this.isopen = isopen;
		this.rate = rate;
		this.mb = mb;
		this.me = me;
		this.exh = exh;
		this.exl = exl;
	}

	/**
	 * The accessors are final, so a subclass cannot override them.
	 */
	public final boolean isIsopen() {
		return isopen;
	}

	public final void setIsopen(boolean isopen) {
		this.isopen = isopen;
	}

	public final String getRate() {
		return rate;
	}

	public final void setRate(String rate) {
		this.rate = rate;
	}

	public final String getMb() {
		return mb;
	}

	public final void setMb(String mb) {
		this.mb = mb;
	}

	public final String getMe() {
		return me;
	}

	public final void setMe(String me) {
		this.me = me;
	}

	public final String getExh() {
		return exh;
	}

	public final void setExh(String exh) {
		this.exh = exh;
	}

	public final String getExl() {
		return exl;
	}

	public final void setExl(String exl) {
		this.exl = exl;
	}

	@Override
	public String toString() {
		return "HbSetBean [isopen=" + isopen + ", rate=" + rate + ", mb=" + mb
				+ ", me=" + me + ", exh=" + exh + ", exl=" + exl + "]";
	}
}
