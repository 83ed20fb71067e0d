package lt.ixmelia.theold.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lt.ixmelia.theold.utils.LogUtils;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getSimpleName();

    private OnPushRecrivedListener listener;

    public PushReceiver(OnPushRecrivedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        LogUtils.e(TAG, action);

        String devId = intent.getStringExtra("devId");

        switch (action) {
            default:
                break;
            case "lt.ixmelia.theold.action_new_sim":
                if (listener != null)
                    listener.onNewSim(devId);
                break;
            case "lt.ixmelia.theold.action_sos_record":
                if (listener != null)
                    listener.onSosRecord(devId);
                break;
            case "lt.ixmelia.theold.action_sos_loc":
                if (listener != null)
                    listener.onSOSLoc(devId);
                break;
            case "lt.ixmelia.theold.action_normal_loc":
                if (listener != null)
                    listener.onNormalLoc(devId);
                break;
            case "lt.ixmelia.theold.action_urgent_loc":
                if (listener != null)
                    listener.onUrgentLoc(devId);
                break;
            case "lt.ixmelia.theold.action_interactive_message":
                if (listener != null)
                    listener.onInteractiveMsg(devId);
                break;
            case "lt.ixmelia.theold.action_bind_success":
                if (listener != null)
                    listener.onBindSuccess(devId);
                break;
            case "lt.ixmelia.theold.action_record_loc":
                if (listener != null)
                    listener.onRecordLoc(devId);
                break;
            case "lt.ixmelia.theold.action_system_msg":
                String desc = intent.getStringExtra("desc");
                if (listener != null)
                    listener.onSystemMsg(devId,desc);
                break;
            case "lt.ixmelia.theold.action_msg_feedback":
                String token = intent.getStringExtra("token");
                String feedback = intent.getStringExtra("feedback");
                if (listener != null)
                    listener.onMsgFeedback(devId,token, feedback);
                break;
            case "lt.ixmelia.theold.action_hello_record":
                if (listener != null)
                    listener.onHelloRecord(devId);
                break;
            case "lt.ixmelia.theold.action_cancel_sos":
                if (listener != null)
                    listener.onCancelSOS(devId);
                break;
        }
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("lt.ixmelia.theold.action_new_sim");
        filter.addAction("lt.ixmelia.theold.action_normal_loc");
        filter.addAction("lt.ixmelia.theold.action_urgent_loc");
        filter.addAction("lt.ixmelia.theold.action_sos_loc");
        filter.addAction("lt.ixmelia.theold.action_msg_feedback");
        filter.addAction("lt.ixmelia.theold.action_interactive_message");
        filter.addAction("lt.ixmelia.theold.action_bind_success");
        filter.addAction("lt.ixmelia.theold.action_record_loc");
        filter.addAction("lt.ixmelia.theold.action_hello_record");
        filter.addAction("lt.ixmelia.theold.action_sos_record");
        filter.addAction("lt.ixmelia.theold.action_system_msg");
        filter.addAction("lt.ixmelia.theold.action_cancel_sos");
        return filter;
    }
}
