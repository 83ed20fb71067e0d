package lt.ixmelia.theold.bean;

import java.io.Serializable;

/**
 * 心率记录(测量时间, 心率值, 设备id)
 */
public class DevHrBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 测量时间 */
    private Long time;
    /** 心率 */
    private String hb;
    private String pid;

    /**
     * All fields are set only here and have no setters; the heart rate stays a String.
     */
    public DevHrBean(Long time, String hb, String pid) {
        this.time = time;
        this.hb = hb;
        this.pid = pid;
    }

    public Long getTime() {
        return time;
    }

    public String getHb() {
        return hb;
    }

    public String getPid() {
        return pid;
    }
}
