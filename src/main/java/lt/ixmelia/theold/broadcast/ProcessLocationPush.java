/*
 * Handles location pushes. Each of normal_loc, urgent_loc, record_loc and sos_loc maps to a
 * notification title and its own intent action. The same action is then either broadcast within
 * the app, when the device is on screen in the foreground, or set on the MainActivity intent
 * behind a notification.
 */
package lt.ixmelia.theold.broadcast;

import android.content.Context;
import android.content.Intent;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.bean.PushBean;

class ProcessLocationPush extends PushCotrol {
    ProcessLocationPush(Context mContext, PushBean pushBean) {
        process(mContext, pushBean);
    }

    private void process(Context mContext, PushBean pushBean) {

        String deviceId = pushBean.getId();
        String title = mContext.getString(R.string.location_msg);
        String desc = pushBean.getDesc();

        // For any other command the title stays location_msg and the action stays the
        // normal-location one.
        String action = PushIntent.ACTION_NORMAL_LOC;
        switch (pushBean.getCmd()) {
            case PushCMD.CMD_NORMAL_LOC:
                title = mContext.getString(R.string.location_msg);
                action = PushIntent.ACTION_NORMAL_LOC;
                break;
            case PushCMD.CMD_URGENT_LOC:
                title = mContext.getString(R.string.urgent_location);
                action = PushIntent.ACTION_URGENT_LOC;
                break;
            case PushCMD.CMD_RECORD_LOC:
                title = mContext.getString(R.string.location_msg);
                action = PushIntent.ACTION_RECORD_LOC;
                break;
            case PushCMD.CMD_SOS_LOC:
                title = mContext.getString(R.string.sos_location);
                action = PushIntent.ACTION_SOS_LOC;
                break;
        }

        // For example, an urgent_loc push for a device that is not on screen posts the urgent
        // title. Tapping it opens MainActivity with ACTION_URGENT_LOC and that device id.
        if (isRunningForeground() && isCurrentID(deviceId)) {
            mContext.sendBroadcast(new Intent(action).setPackage(mContext.getPackageName()).putExtra(EXTRA_KEY_DEVID, deviceId));
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction(action);
            intent.putExtra(EXTRA_KEY_DEVID, deviceId);
            showNotification(mContext, deviceId, title, desc, intent, NOTIFY_ID_LOC);
        }
    }

}
