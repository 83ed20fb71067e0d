/*
 * Registers a push receiver and an SMS result receiver for as long as the activity exists, and
 * passes their events to the listener methods below. Registration happens in onCreate and
 * unregistration in onDestroy, each inside a catch that discards errors. Only onNewSim and
 * onSystemMsg act; every other callback here has an empty body.
 */
package lt.ixmelia.theold.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lt.ixmelia.theold.broadcast.OnPushRecrivedListener;
import lt.ixmelia.theold.broadcast.PushReceiver;
import lt.ixmelia.theold.broadcast.SMSResultReceiver;
import lt.ixmelia.theold.dialog.ModifyDevicesSimCodeDialog;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * 用于接受推送广播而设定的Activity类
 */

public class PushCenterActivity extends AppCompatActivity implements OnPushRecrivedListener,SMSResultReceiver.OnSMSResultListener  {

    private static final String TAG = PushCenterActivity.class.getSimpleName();

    private PushReceiver pushReceiver;
    private SMSResultReceiver smsReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If registering the push receiver throws, the SMS receiver is never registered and the
        // error is discarded.
        try {
            initReceiver();
        } catch (Exception e) {

        }
    }

    private void initReceiver() {
        pushReceiver = new PushReceiver(this);
        // The push receiver supplies its own IntentFilter.
        registerReceiver(pushReceiver, pushReceiver.getIntentFilter());
        initSMSReceiver();
    }

    /**
     * Hands an intent straight to the push receiver, with this activity as the context, without
     * going through a broadcast.
     */
    public void onIntent(Intent intent) {
        pushReceiver.onReceive(this,intent);
    }

    private void initSMSReceiver(){
        // This activity is set as the listener before registration, so results reach
        // onSendSMSResult.
        smsReceiver = new SMSResultReceiver();
        smsReceiver.setOnSendSMSResultListener(this);
        registerReceiver(smsReceiver,smsReceiver.getIntentFilter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The null checks skip receivers that were never created, and the catch discards
            // failures such as unregistering one that was never registered.
            if (pushReceiver != null) {
                unregisterReceiver(pushReceiver);
            }

            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {

        }
    }


    /**
     * ===================================================
     * <p>
     * 推送消息回调
     * <p>
     * ===================================================
     */


    @Override
    public void onInteractiveMsg(String devid) {

    }

    @Override
    public void onNormalLoc(String devid) {

    }

    @Override
    public void onUrgentLoc(String devid) {

    }

    @Override
    public void onSOSLoc(String devid) {

    }

    @Override
    public void onRecordLoc(String devid) {

    }

    @Override
    public void onSosRecord(String devid) {

    }

    @Override
    public void onHelloRecord(String devid) {

    }

    @Override
    public void onCancelSOS(String devid) {

    }

    @Override
    public void onMsgFeedback(String deviceId, String itemId, String feedback) {

    }

    @Override
    public void onNewSim(String devid) {
        // A new SIM report opens the shared dialog for that device id.
        ModifyDevicesSimCodeDialog.getInstance().show(this, devid);
    }

    @Override
    public void onSystemMsg(String devid, String msg) {
        // System messages are only logged, with the device id and text.
        LogUtils.e(TAG,"onSystemMsg   id="+devid + "    desc="+msg);
    }

    @Override
    public void onBindSuccess(String devid) {

    }

    /**
     * ===================================================
     * <p>
     * 发送短信状态后回调
     * <p>
     * ===================================================
     */

    @Override
    public void onSendSMSResult(boolean isSuccess, String msg, Bundle bundle) {
    }

}
