/*
 * Handles cancelled-SOS pushes, both cancel_sos and cancel_sos_loc. If the app is in the
 * foreground and showing that device, an in-app broadcast tells the UI. Otherwise a notification
 * opens MainActivity with the cancel action and the device id.
 */
package lt.ixmelia.theold.broadcast;

import android.content.Context;
import android.content.Intent;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.bean.PushBean;

public class ProcessCancelSosPush extends PushCotrol {
    public ProcessCancelSosPush(Context mContext, PushBean pushBean) {
        process(mContext, pushBean);
    }

    private void process(Context mContext, PushBean pushBean) {
        String deviceId = pushBean.getId();
        String title = mContext.getString(R.string.cancel_sos);
        String desc = pushBean.getDesc();
        // The title is fixed and the text comes from the push description.
        if (isRunningForeground() && isCurrentID(deviceId)) {
            mContext.sendBroadcast(new Intent(PushIntent.ACTION_CANCEL_SOS)
                    .setPackage(mContext.getPackageName())
                    .putExtra(EXTRA_KEY_DEVID, deviceId));
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction(PushIntent.ACTION_CANCEL_SOS);
            intent.putExtra(EXTRA_KEY_DEVID, deviceId);
            showNotification(mContext, deviceId, title, desc, intent, NOTIFY_ID_CANCEL_SOS);
        }
    }
}
