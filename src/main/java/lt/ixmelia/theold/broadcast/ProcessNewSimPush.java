/*
 * Handles the "new SIM online" push. It broadcasts ACTION_NEW_SIM when the device is on screen in
 * the foreground. Otherwise it posts a notification that opens MainActivity with that action.
 */
package lt.ixmelia.theold.broadcast;

import android.content.Context;
import android.content.Intent;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.bean.PushBean;

public class ProcessNewSimPush extends PushCotrol {
    public ProcessNewSimPush(Context mContext, PushBean pushBean) {
        process(mContext, pushBean);
    }

    private void process(Context mContext, PushBean pushBean) {
        String deviceId = pushBean.getId();
        if (isRunningForeground() && isCurrentID(deviceId)) {
            mContext.sendBroadcast(new Intent(PushIntent.ACTION_NEW_SIM).setPackage(mContext.getPackageName()).putExtra(EXTRA_KEY_DEVID, deviceId));
        } else {
            String title = mContext.getString(R.string.new_sim_hint);
            // The text is built from the device's stored name, not from the push description, and
            // it is only looked up when a notification is needed.
            String desc = mContext.getResources().getString(R.string.new_sim_msg, BearApplication.getInstance().getDeviceName(deviceId));
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction(PushIntent.ACTION_NEW_SIM);
            intent.putExtra(EXTRA_KEY_DEVID, deviceId);
            showNotification(mContext, deviceId, title, desc, intent, NOTIFY_ID_NEW_SIM_LOC);
        }
    }
}
