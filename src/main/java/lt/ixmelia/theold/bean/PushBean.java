package lt.ixmelia.theold.bean;

/**
 * 推送消息 {"cb":"状态:命令名:token","id":pid,"description":desc,"f":int}
 */
public class PushBean {

    /** 状态:命令名:token */
    private String cb = "";
    private String state = "";
    private String cmd = "";
    private String tk = "";
    /** 设备id */
    private String id = "";
    private String desc = "";
    /**
     * f stays -1 until setF is called; it has no getter.
     */
    private int f = -1;

    /**
     * Only stores the raw string; state, cmd and tk are not parsed from it here and must be set
     * separately.
     */
    public void setCb(String cb) {
        this.cb = cb;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setF(int f) {
        this.f = f;
    }

    @Override
    public String toString() {
        return "PushBean{" + "cb='" + cb + '\'' + ", id='" + id + '\'' + ", desc='" + desc + '\''
                + ", f=" + f + '}';
    }
}
