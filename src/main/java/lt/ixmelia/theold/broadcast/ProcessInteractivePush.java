/*
 * Handles hello and SOS chat-message pushes. It picks a title by command, marks the device's
 * message red dot, then either broadcasts to the visible UI or posts a notification that opens
 * MainActivity with the interactive-message action.
 */
package lt.ixmelia.theold.broadcast;

import android.content.Context;
import android.content.Intent;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.bean.PushBean;
import lt.ixmelia.theold.utils.SPUtils;

public class ProcessInteractivePush extends PushCotrol {
    public ProcessInteractivePush(Context mContext, PushBean pushBean) {
        process(mContext, pushBean);
    }

    private void process(Context mContext, PushBean pushBean) {
        String deviceId = pushBean.getId();
        String title = mContext.getString(R.string.msg_remind);
        String desc = pushBean.getDesc();
        // These defaults apply only to a command that neither case matches; the two routed
        // commands always overwrite them.
        int notifyId = NOTIFY_ID_HELLO_RECORD;
        switch (pushBean.getCmd()) {
            case PushCMD.CMD_HELLO_RECORD:
                title = mContext.getString(R.string.record_remind);
                notifyId = NOTIFY_ID_HELLO_RECORD;
                break;
            case PushCMD.CMD_SOS_RECORD:
                title = mContext.getString(R.string.sos_remind);
                notifyId = NOTIFY_ID_SOS_RECORD;
                break;
        }
        // The red dot is set before branching, so it is marked whether or not a notification
        // appears.
        SPUtils.setIsMsgRedDotShow(mContext, deviceId, true);
        if (isRunningForeground() && isCurrentID(deviceId)) {
            mContext.sendBroadcast(new Intent(PushIntent.ACTION_INTERACTIVE_MESSAGE).setPackage(mContext.getPackageName()).putExtra(EXTRA_KEY_DEVID, deviceId));
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction(PushIntent.ACTION_INTERACTIVE_MESSAGE);
            intent.putExtra(EXTRA_KEY_DEVID, deviceId);
            showNotification(mContext, deviceId, title, desc, intent, notifyId);
        }
    }
}
