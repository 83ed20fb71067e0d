package lt.ixmelia.theold.interf;

/**
 * Result of sending a device command; running out of balance has its own callback.
 */
public interface OnCmdResultListener {
    void onResultSuccess(Object state);

    /**
    *@description: 发送cmd(远程关机)失败
    */
    void onResultFailed(int state);

    /**
    *@description: 远程关机  钱用完啦
    */
    void onResultNoMoney();
}
