/*
 * Reports whether SMS send and delivery broadcasts succeeded, to at most one listener. The owner
 * registers it with getIntentFilter and sets the listener through setOnSendSMSResultListener.
 * onReceive turns the broadcast's result code into a success flag, then passes the flag, the
 * action and the intent extras to the listener.
 */
package lt.ixmelia.theold.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.TelUtils;

/**
 * 接收短信发送和送达成功失败状态的receiver
 */
public class SMSResultReceiver extends BroadcastReceiver {

    private OnSMSResultListener mOnSmsResult;

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelUtils.ACTION_SMS_SEND);
        filter.addAction(TelUtils.ACTION_SMS_DELIVERED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is checked again because registration may use another filter; any other
        // action is ignored without logging.
        if (action.equals(TelUtils.ACTION_SMS_SEND) || action.equals(TelUtils.ACTION_SMS_DELIVERED)) {
            boolean isSuccess;
            Bundle extras = intent.getExtras();
            // The code comes from the broadcast result, not from the intent extras. Only RESULT_OK
            // counts as success, so every other code, including an error code, yields false.
            if (getResultCode() != Activity.RESULT_OK) {
                LogUtils.wtf("SMSResultReceiver", "*SmsFailer*");
                isSuccess = false;
            } else {
                isSuccess = true;
                LogUtils.wtf("SMSResultReceiver", "*SmsSuccess*" + action);
            }
            // Without a listener the outcome is only logged.
            if (mOnSmsResult != null) {
                mOnSmsResult.onSendSMSResult(isSuccess, action, extras);
            }
        }
    }

    public interface OnSMSResultListener {
        /**
         * @param isSuccess whether the result code was RESULT_OK
         * @param action    sms send or delivered action
         * @param extras    extras of the received intent
         */
        void onSendSMSResult(boolean isSuccess, String action, Bundle extras);
    }

    public void setOnSendSMSResultListener(OnSMSResultListener onsmsresult) {
        mOnSmsResult = onsmsresult;
    }
}
