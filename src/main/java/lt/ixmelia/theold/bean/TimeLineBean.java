package lt.ixmelia.theold.bean;

/**
 * 时间线(聊天)消息: 文字、语音、命令回执
 */
public class TimeLineBean {

    private String cmd;
    /** 发起的对象(账号或设备) */
    private String by;
    private String token;
    /** 短信发送时的token */
    private String smsToken;
    /** 语音文件名 */
    private String fn;
    /** 语音文件参考值(下载用) */
    private String ref;
    /** 语音长度 */
    private String len;
    /** 文本 */
    private String text;
    /** 时间戳, 秒 */
    private long ts;
    /** 已读状态 */
    private String isRead;
    /** 是否显示进度(发送/下载中) */
    private boolean needProgress;
    /** 是否发送失败 */
    private boolean sendFailer;

    public String getCmd() {
        return cmd;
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

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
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

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public boolean isNeedProgress() {
        return needProgress;
    }

    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    public boolean isSendFailer() {
        return sendFailer;
    }

    public void setSendFailer(boolean sendFailer) {
        this.sendFailer = sendFailer;
    }

    @Override
    public String toString() {
        return "TimeLineBean{" + "cmd='" + cmd + '\'' + ", by='" + by + '\'' + ", token='" + token
                + '\'' + ", fn='" + fn + '\'' + ", len='" + len + '\'' + ", text='" + text + '\''
                + ", ts=" + ts + ", isRead='" + isRead + '\'' + ", sendFailer=" + sendFailer + '}';
    }
}
