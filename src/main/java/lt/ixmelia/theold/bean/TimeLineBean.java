package lt.ixmelia.theold.bean;

/**
 * 时间线(聊天)消息: 文字、语音、命令回执; 与推送消息共用 cmd/by/token/fn/ref/len/text/ts/已读状态
 */
public class TimeLineBean extends PushMsgBRObject {

    /** 短信发送时的token */
    private String smsToken;
    /** 是否显示进度(发送/下载中) */
    private boolean needProgress;
    /** 是否发送失败 */
    private boolean sendFailer;

    public TimeLineBean() {
        // Passes null to PushMsgBRObject; fields are filled through setters afterwards.
        super(null);
    }

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    /**
     * Delegates to getIsread/setIsread, so both spellings read and write the same value.
     */
    public String getIsRead() {
        return getIsread();
    }

    public void setIsRead(String isRead) {
        setIsread(isRead);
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
}
