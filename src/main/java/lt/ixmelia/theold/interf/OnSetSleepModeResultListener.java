/*
 * Callbacks for setting sleep mode: success echoes the mode, times and token, while failure gives
 * a state code or no balance.
 */
package lt.ixmelia.theold.interf;

/**
 * 设置飞行模式的监听
 */
public interface OnSetSleepModeResultListener {

    /**
     * 设置成功
     */
    void onSetSleepModeSuccess(int mode, String inTime, String outTime, String token);

    void onSetSleepModeFail(int state);
    /**
     *@description: 用户消费钱已经用光
     */
    void onResultNoMoney();

}
