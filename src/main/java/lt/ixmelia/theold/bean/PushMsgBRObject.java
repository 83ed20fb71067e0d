/*
 * Holds the fields of one message record: a pid fixed at construction, plus a command, sender,
 * token, file name, size, reply reference, text, timestamp, read state and an optional LocBean,
 * all set afterwards through setters. It implements Serializable so instances can go through Java
 * serialization.
 */
package lt.ixmelia.theold.bean;

import java.io.Serializable;

public class PushMsgBRObject implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Final and set only in the constructor, with no setter, so an instance's pid never changes.
	 */
	private final String pid;
	private String cmd;

	/**
	 * Must hold a Serializable object when the instance is serialized; otherwise writing it throws
	 * NotSerializableException.
	 */
	private LocBean locBean;
	// 发起的对象名称
	private String by;
	private String token;
	// 文件名
	private String fn;
	// 用来做文本的回复指向，对发起请求（TS）的应答
	private String ref;
	// 文件大小
	private String len;
	// 文本
	private String text;
	// 时间戳
	private long ts;
	
	/**
	 * 已读状态
	 */
	private String isread;
	
	
	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public PushMsgBRObject(String pid){
		this.pid = pid;
	}
	
	public String getPid() {
		return pid;
	}
	public String getCmd() {
		return cmd;
	}

	public LocBean getLocBean() {
		return locBean;
	}

	public void setLocBean(LocBean locBean) {
		this.locBean = locBean;
	}


	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getBy() {
		return by;
	}
	public void setBy(String by) {
		this.by = by;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getFn() {
		return fn;
	}
	public void setFn(String fn) {
		this.fn = fn;
	}
	public String getRef() {
		return ref;
	}
	public void setRef(String ref) {
		this.ref = ref;
	}
	public String getLen() {
		return len;
	}
	public void setLen(String len) {
		this.len = len;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public long getTs() {
		return ts;
	}
	public void setTs(long ts) {
		this.ts = ts;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
