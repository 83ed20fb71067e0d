package lt.ixmelia.theold.interf;

/**
 * 实时追踪的Item点击事件
 */
public interface OnRealTimeTrackItemClickListener {

    /**
     * 当前追踪设备发生改变
     *
     * @param id 设备ID
     */
    void onCurrentDeviceChange(String id);

    /**
     * 显示消息列表
     */
    void onShowMessage();

    /**
     * 显示menu列表
     */
    void showMenuDialog();

    /**
     * 显示心率
     */
    void onShowHeartRate();

    /**
     * 用户点击语音通话
     */
    void onCallToCurrentDevice();

}
