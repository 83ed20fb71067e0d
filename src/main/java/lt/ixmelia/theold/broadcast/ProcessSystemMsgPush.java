/*
 * Handles system alerts such as fence arrive or leave, low battery and unknown-zone move or stay.
 * It chooses a title by command and delivers the push description either as a broadcast extra or
 * through a notification that opens MainActivity. Either way the description travels with the
 * action.
 */
package lt.ixmelia.theold.broadcast;

import android.content.Context;
import android.content.Intent;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.bean.PushBean;

public class ProcessSystemMsgPush extends PushCotrol {
    public ProcessSystemMsgPush(Context mContext, PushBean pushBean) {
        process(mContext, pushBean);
    }

    private void process(Context mContext, PushBean pushBean) {
        String deviceId = pushBean.getId();
        // This default title stays for attend_loc, which dealPush routes here but no case below
        // matches.
        String title = mContext.getString(R.string.msg_remind);
        String desc = pushBean.getDesc();

        switch (pushBean.getCmd()) {
            case PushCMD.CMD_ARRIVE:
                title = mContext.getString(R.string.arrive_remind);
                break;
            case PushCMD.CMD_LEAVE:
                title = mContext.getString(R.string.leave_remind);
                break;
            case PushCMD.CMD_LOW_BAT:
                title = mContext.getString(R.string.low_bat_remind);
                break;
            case PushCMD.CMD_UNK_ZONE_MOVE:
                title = mContext.getString(R.string.unk_zone_move_remind);
                break;
            case PushCMD.CMD_UNK_ZONE_STAY:
                title = mContext.getString(R.string.unk_zone_stay_remind);
                break;
        }
        if (isRunningForeground() && isCurrentID(deviceId)) {
            // The description goes with the broadcast as well, so a visible screen can show the
            // text without a notification.
            mContext.sendBroadcast(new Intent(PushIntent.ACTION_SYSTEM_MSG).setPackage(mContext.getPackageName()).putExtra(EXTRA_KEY_DEVID, deviceId).putExtra(EXTRA_KEY_DESC, desc));
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction(PushIntent.ACTION_SYSTEM_MSG);
            intent.putExtra(EXTRA_KEY_DEVID, deviceId);
            intent.putExtra(EXTRA_KEY_DESC, desc);
            showNotification(mContext, deviceId, title, desc, intent, NOTIFY_ID_SYSTEM_MSG);
        }
    }
}
