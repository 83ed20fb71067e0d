/*
 * Names shared by the push pipeline. The KEY_ constants are the JSON field names that
 * PushMessageProcess reads. The CMD_ values are matched against the command part of the cb field
 * in dealPush's switch and in the handlers, so they must stay compile-time constants to work as
 * case labels. A command with no case, such as wifi_loc, falls to dealPush's default generic
 * notification.
 */
package lt.ixmelia.theold.broadcast;

/**
 * command
 */

public class PushCMD {

    /**
     * Holds "state:command:token"; the middle part is the command compared with the CMD_ values.
     */
    public static final String KEY_CB = "cb";
    /**
     * The device id; processing stops when it is missing or empty.
     */
    public static final String KEY_ID = "id";
    /**
     * Read as an int, with -1 when the value is not a number.
     */
    public static final String KEY_F = "f";
    /**
     * Becomes the notification text in most handlers.
     */
    public static final String KEY_DESC = "description";

    /**
     * Routed to the system-message handler, which titles it as a low-battery reminder.
     */
    public static final String CMD_LOW_BAT = "low_bat";

    //围栏 Fance - enter
    public static final String CMD_ARRIVE = "arrive";
    //围栏 Fance - leave
    public static final String CMD_LEAVE = "leave";

    //定位 正常
    public static final String CMD_NORMAL_LOC = "normal_loc";
    //定位 求助
    public static final String CMD_URGENT_LOC = "urgent_loc";
    //定位 实时监听
    public static final String CMD_RECORD_LOC = "record_loc";
    //未知区域-移动
    public static final String CMD_UNK_ZONE_MOVE = "unk_zone_move";
    //未知区域-停留
    public static final String CMD_UNK_ZONE_STAY = "unk_zone_stay";
    //充电提醒
    public static final String CMD_CHARGING = "charging";
    //注销
    public static final String CMD_DESTROY_LOC = "destroy_loc";
    //语音聊天
    public static final String CMD_VOICE = "voice";
    //绑定设备
    public static final String CMD_BIND = "bind";
    //解绑设备
    public static final String CMD_UNBIND = "unbind";
    //wifi定位
    public static final String CMD_WIFI_LOC= "wifi_loc";
    //SOS定位
    public static final String CMD_SOS_LOC = "sos_loc";
    //跟随定位
    public static final String CMD_ATTEND_LOC = "attend_loc";
    //订单付款提醒
    public static final String CMD_PAY_ORDER = "pay_order";
    //话费已欠费
    public static final String CMD_PAY_BALANCE = "pay_balance";
    //半绑定状态
    public static final String CMD_BI_BIN = "bi_bin";
    //跌倒定位
    public static final String CMD_FALL_DOWN_LOC = "fall_down_loc";
    //微聊记录
    public static final String CMD_RECORD = "record";
    //取消SOS
    public static final String CMD_CANCEL_SOS = "cancel_sos";
    //取消SOS定位
    public static final String CMD_CANCEL_SOS_LOC = "cancel_sos_loc";
    //手环心率异常
    public static final String CMD_HRM_ABNOR_LOC = "hrm_abnor_loc";
    //微聊SOS
    public static final String CMD_SOS_RECORD = "sos_record";
    //微聊招呼
    public static final String CMD_HELLO_RECORD = "hello_record";
    //new_sim_loc  新手机上线
    public static final String CMD_NEW_SIM_LOC = "new_sim_loc";
    //靠近定位
    public static final String CMD_HELLO_LOC = "hello_loc";
    //状态反馈
    public static final String CMD_CMD_REPORT = "cmd_report";
}
