/*
 * Turns push broadcasts into calls on one listener supplied at construction. The owner registers
 * this receiver with the filter from getIntentFilter. onReceive reads the device id extra, picks
 * the listener method by action, and passes the id on. The system-message and feedback actions
 * also read extra strings. With a null listener, each broadcast is only handed to LogUtils.e and
 * goes no further.
 */
package lt.ixmelia.theold.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lt.ixmelia.theold.utils.LogUtils;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getSimpleName();

    /**
     * Set only by the constructor and never replaced; it may be null, so each case checks it
     * before calling.
     */
    private OnPushRecrivedListener listener;

    public PushReceiver(OnPushRecrivedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        LogUtils.e(TAG, action);

        // Read once before the switch so every case shares it; if the extra is absent, null is
        // forwarded as is.
        String devId = intent.getStringExtra(PushCotrol.EXTRA_KEY_DEVID);

        // A String switch matches by equals. An action with no case reaches default and is
        // dropped. Placing default first changes nothing, because every case ends in break and
        // none falls through.
        switch (action) {
            default:
                break;
            case PushIntent.ACTION_NEW_SIM:
                if (listener != null)
                    listener.onNewSim(devId);
                break;
            case PushIntent.ACTION_SOS_RECORD:
                if (listener != null)
                    listener.onSosRecord(devId);
                break;
            case PushIntent.ACTION_SOS_LOC:
                if (listener != null)
                    listener.onSOSLoc(devId);
                break;
            case PushIntent.ACTION_NORMAL_LOC:
                if (listener != null)
                    listener.onNormalLoc(devId);
                break;
            case PushIntent.ACTION_URGENT_LOC:
                if (listener != null)
                    listener.onUrgentLoc(devId);
                break;
            case PushIntent.ACTION_INTERACTIVE_MESSAGE:
                if (listener != null)
                    listener.onInteractiveMsg(devId);
                break;
            case PushIntent.ACTION_BIND_SUCCESS:
                if (listener != null)
                    listener.onBindSuccess(devId);
                break;
            case PushIntent.ACTION_RECORD_LOC:
                if (listener != null)
                    listener.onRecordLoc(devId);
                break;
            case PushIntent.ACTION_SYSTEM_MSG:
                // Locals declared in a switch case share the whole switch block's scope, so desc,
                // token and feedback must keep distinct names across cases.
                String desc = intent.getStringExtra(PushCotrol.EXTRA_KEY_DESC);
                if (listener != null)
                    listener.onSystemMsg(devId,desc);
                break;
            case PushIntent.ACTION_MSG_FEEDBACK:
                String token = intent.getStringExtra(PushCotrol.EXTRA_KEY_TK);
                String feedback = intent.getStringExtra(PushCotrol.EXTRA_KEY_FEEDBACK);
                // Argument order is device id, then the TK extra, then the feedback extra; either
                // extra is null when missing.
                if (listener != null)
                    listener.onMsgFeedback(devId,token, feedback);
                break;
            case PushIntent.ACTION_HELLO_RECORD:
                if (listener != null)
                    listener.onHelloRecord(devId);
                break;
            case PushIntent.ACTION_CANCEL_SOS:
                if (listener != null)
                    listener.onCancelSOS(devId);
                break;
        }
    }

    /**
     * Builds a new filter on each call. The twelve actions here must match the cases in onReceive.
     * An action with a case but not listed here is never delivered, and one listed here without a
     * case lands in default and is ignored.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PushIntent.ACTION_NEW_SIM);
        filter.addAction(PushIntent.ACTION_NORMAL_LOC);
        filter.addAction(PushIntent.ACTION_URGENT_LOC);
        filter.addAction(PushIntent.ACTION_SOS_LOC);
        filter.addAction(PushIntent.ACTION_MSG_FEEDBACK);
        filter.addAction(PushIntent.ACTION_INTERACTIVE_MESSAGE);
        filter.addAction(PushIntent.ACTION_BIND_SUCCESS);
        filter.addAction(PushIntent.ACTION_RECORD_LOC);
        filter.addAction(PushIntent.ACTION_HELLO_RECORD);
        filter.addAction(PushIntent.ACTION_SOS_RECORD);
        filter.addAction(PushIntent.ACTION_SYSTEM_MSG);
        filter.addAction(PushIntent.ACTION_CANCEL_SOS);
        return filter;
    }
}
