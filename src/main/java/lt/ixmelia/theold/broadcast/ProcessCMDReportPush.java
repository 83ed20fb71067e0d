/*
 * Handles a command-status report. It stores the reported state against the device and token in
 * the timeline database. When that update succeeds, the app is in the foreground and the device is
 * the one currently shown, it broadcasts the feedback to the UI. In every other case nothing is
 * shown, and no notification is posted.
 */
package lt.ixmelia.theold.broadcast;

import android.content.Context;
import android.content.Intent;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.PushBean;
import lt.ixmelia.theold.db.TimeLineDBManager;

public class ProcessCMDReportPush extends PushCotrol {
    public ProcessCMDReportPush(Context mContext, PushBean pushBean) {
        process(mContext, pushBean);
    }

    private void process(Context mContext, PushBean pushBean) {
        String deviceId = pushBean.getId();
        String token = pushBean.getTk();
        String feedback = pushBean.getState();
        TimeLineDBManager timeLineDBManager = TimeLineDBManager.getInstance(mContext);
        // The raw state code is stored before it is turned into display text.
        if (timeLineDBManager.updateStatus(deviceId, token, feedback, mContext)) {
            if (isRunningForeground() && isCurrentID(deviceId)) {
                Intent msgFeebackIntent = new Intent();
                msgFeebackIntent.setAction(PushIntent.ACTION_MSG_FEEDBACK);
                msgFeebackIntent.setPackage(mContext.getPackageName());
                msgFeebackIntent.putExtra(EXTRA_KEY_DEVID, deviceId);
                msgFeebackIntent.putExtra(EXTRA_KEY_TK, token);
                // State "0" becomes the "read" text and "1" becomes the "reached" text. Any other
                // state is sent unchanged. A "0" no longer equals "1" after it is replaced, so
                // only one of the two branches applies.
                if ("0".equals(feedback)) {
                    feedback = mContext.getString(R.string.had_read);
                }
                boolean isReached = "1".equals(feedback);
                if (isReached) {
                    feedback = mContext.getString(R.string.had_reached);
                }
                msgFeebackIntent.putExtra(EXTRA_KEY_FEEDBACK, feedback);

                mContext.sendBroadcast(msgFeebackIntent);
            }
        }
    }
}
