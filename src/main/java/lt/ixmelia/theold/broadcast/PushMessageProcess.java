/*
 * Entry point for incoming push messages. process parses the JSON text into a PushBean, then
 * dealPush picks a handler by the command. Each handler class does all its work in its
 * constructor, so creating it is the call. A few commands are handled inline, some are ignored,
 * and any unknown command gets a generic notification.
 */
package lt.ixmelia.theold.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.bean.PushBean;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageProcess extends PushCotrol {
    private static final String TAG = "PushMessageProcess";
    /**
     * Used by every handler and broadcast, so it must stay valid for as long as this object
     * processes messages.
     */
    private Context mContext;

    public PushMessageProcess(Context context) {
        mContext = context;
    }

    /**
     * 根据数据处理消息
     *
     * @param pushMsg 推送消息JSON
     */
    public void process(String pushMsg) {
        LogUtils.e(TAG, "process msg:" + pushMsg);
        //解析获得push对象
        PushBean pushBean = new PushBean();
        try {
            JSONObject jsonObject = new JSONObject(pushMsg);
            //1.cb
            if (jsonObject.has(PushCMD.KEY_CB)) {
                // The raw cb text is kept even when it is empty, but the parts are split out only
                // when it is not.
                String cb = jsonObject.optString(PushCMD.KEY_CB, "");
                pushBean.setCb(cb);
                if (!TextUtils.isEmpty(cb)) {
                    //2.cb		状态:命令名:token
                    String[] cbData = cb.split(":");
                    // For example, "1:cmd_report:abc" gives state "1", command "cmd_report" and
                    // token "abc", while "0:arrive" gives an empty token. A token that contains
                    // ':' keeps only its text up to the first colon.
                    pushBean.setState(cbData.length > 0 ? cbData[0] : "");
                    pushBean.setCmd(cbData.length > 1 ? cbData[1] : "");
                    pushBean.setTk(cbData.length > 2 ? cbData[2] : "");
                }
            }

            //3.id
            if (jsonObject.has(PushCMD.KEY_ID)) {
                pushBean.setId(jsonObject.optString(PushCMD.KEY_ID, ""));
            }

            //4.description
            if (jsonObject.has(PushCMD.KEY_DESC)) {
                pushBean.setDesc(jsonObject.optString(PushCMD.KEY_DESC, ""));
            }

            //5.f
            if (jsonObject.has(PushCMD.KEY_F)) {
                // A missing or non-numeric f gives -1.
                pushBean.setF(jsonObject.optInt(PushCMD.KEY_F, -1));
            }
        } catch (JSONException e) {
            // Of these calls only the JSONObject constructor can throw. When it does, no field is
            // taken from the message.
            e.printStackTrace();
        }

        // Without a device id no handler runs, because every handler keys its broadcast or
        // notification on it.
        if (!TextUtils.isEmpty(pushBean.getId())) {
            dealPush(pushBean);
        }
    }

    /**
     * 准备处理数据
     */
    private void dealPush(PushBean pushBean) {
        switch (pushBean.getCmd()) {
            case PushCMD.CMD_ARRIVE:
            case PushCMD.CMD_LOW_BAT:
            case PushCMD.CMD_LEAVE:
            case PushCMD.CMD_UNK_ZONE_MOVE:
            case PushCMD.CMD_UNK_ZONE_STAY:
            case PushCMD.CMD_ATTEND_LOC:
                // attend_loc joins the system-message group and keeps that handler's default
                // title.
                new ProcessSystemMsgPush(mContext, pushBean);
                break;
            case PushCMD.CMD_SOS_LOC:
            case PushCMD.CMD_RECORD_LOC:
            case PushCMD.CMD_URGENT_LOC:
            case PushCMD.CMD_NORMAL_LOC:
                new ProcessLocationPush(mContext, pushBean);
                break;
            case PushCMD.CMD_HELLO_RECORD:
            case PushCMD.CMD_SOS_RECORD:
                new ProcessInteractivePush(mContext, pushBean);
                break;
            case PushCMD.CMD_CANCEL_SOS:
            case PushCMD.CMD_CANCEL_SOS_LOC:
                new ProcessCancelSosPush(mContext, pushBean);
                break;
            case PushCMD.CMD_NEW_SIM_LOC:
                new ProcessNewSimPush(mContext, pushBean);
                break;
            case PushCMD.CMD_CMD_REPORT:
                new ProcessCMDReportPush(mContext, pushBean);
                break;
            // A bind result is broadcast no matter which device is on screen or whether the app is
            // in the foreground.
            case PushCMD.CMD_BIND:
                mContext.sendBroadcast(new Intent(PushIntent.ACTION_BIND_SUCCESS).setPackage(mContext.getPackageName()).putExtra(EXTRA_KEY_DEVID, pushBean.getId()));
                break;
            // These commands are accepted and dropped without any broadcast or notification.
            case PushCMD.CMD_DESTROY_LOC:
            case PushCMD.CMD_CHARGING:
            case PushCMD.CMD_VOICE:
            case PushCMD.CMD_UNBIND:
            case PushCMD.CMD_PAY_ORDER:
            case PushCMD.CMD_PAY_BALANCE:
            case PushCMD.CMD_BI_BIN:
            case PushCMD.CMD_RECORD:
            case PushCMD.CMD_HELLO_LOC:
                break;

            // Catches any command with no case, for example wifi_loc or an empty command. Tapping
            // the notification opens MainActivity with no action or device id. Cases written after
            // default still match normally.
            default:
                showNotification(mContext, pushBean.getId(), mContext.getString(R.string.msg_remind), pushBean.getDesc(), new Intent(mContext, MainActivity.class), NOTIFY_ID_OTHER_MSG);
                break;

            // Unlike the handler classes, this broadcasts whenever the device is the current one,
            // even in the background, and it always posts a notification as well.
            case PushCMD.CMD_HRM_ABNOR_LOC:
                SPUtils.setIsMsgRedDotShow(mContext, pushBean.getId(), true);
                if (isCurrentID(pushBean.getId())) {
                    mContext.sendBroadcast(new Intent(PushIntent.ACTION_INTERACTIVE_MESSAGE).setPackage(mContext.getPackageName()).putExtra(EXTRA_KEY_DEVID, pushBean.getId()));
                }
                showNotification(mContext, pushBean.getId(), mContext.getString(R.string.hrm_abnor), pushBean.getDesc(), new Intent(mContext, MainActivity.class), NOTIFY_ID_HRM_ABNOR_MSG);
                break;

            // The same pattern as the heart-rate alert, with the fall-down title and notification
            // kind.
            case PushCMD.CMD_FALL_DOWN_LOC:
                SPUtils.setIsMsgRedDotShow(mContext, pushBean.getId(), true);
                if (isCurrentID(pushBean.getId())) {
                    mContext.sendBroadcast(new Intent(PushIntent.ACTION_INTERACTIVE_MESSAGE).setPackage(mContext.getPackageName()).putExtra(EXTRA_KEY_DEVID, pushBean.getId()));
                }
                showNotification(mContext, pushBean.getId(), mContext.getString(R.string.fall_down), pushBean.getDesc(), new Intent(mContext, MainActivity.class), NOTIFY_ID_FALL_DOWN_MSG);
                break;
        }
    }
}
