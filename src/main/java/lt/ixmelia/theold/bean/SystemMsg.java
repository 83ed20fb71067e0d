package lt.ixmelia.theold.bean;

/**
 * 系统消息(安全区域进出、低电量等事件)
 */
public class SystemMsg {

    private String devid;
    /** 标题 */
    private String title;
    /** 具体的事件描述 */
    private String desc;
    private String token;
    /** 时间, 秒 */
    private long time;

    /**
     * Fields stay null or 0 until their setters run.
     */
    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTime() {
        return time;
    }

    /**
     * Seconds: 1,700,000,000 means 1,700,000,000,000 ms when building a Date.
     */
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "SystemMsg{" + "devid='" + devid + '\'' + ", title='" + title + '\'' + ", desc='"
                + desc + '\'' + ", token='" + token + '\'' + ", time=" + time + '}';
    }
}
