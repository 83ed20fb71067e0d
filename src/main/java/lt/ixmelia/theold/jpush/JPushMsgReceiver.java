/*
 * Receives JPush events. Custom messages that carry a non-empty extra payload are handed to
 * PushMessageProcess after the superclass handles them. Registration IDs and connection changes
 * are only logged.
 */
package lt.ixmelia.theold.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import lt.ixmelia.theold.broadcast.PushMessageProcess;
import lt.ixmelia.theold.utils.LogUtils;

public class JPushMsgReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPushMsgReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);

        // A null or empty extra leaves nothing to process, so such messages end after the
        // superclass call.
        if (!TextUtils.isEmpty(customMessage.extra)) {
            new PushMessageProcess(context).process(customMessage.extra);
        }
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        LogUtils.d(TAG, "[JPushMsgReceiver] onRegister: " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        LogUtils.w(TAG, "[JPushMsgReceiver] onConnected: " + isConnected);
    }
}
