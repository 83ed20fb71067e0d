/*
 * Intent actions for pushes. They are used both for in-app broadcasts, which are limited to the
 * app's package, and as the action of the MainActivity intent behind a notification. Receivers and
 * MainActivity tell push kinds apart by these strings and read the device id from the devId extra.
 */
package lt.ixmelia.theold.broadcast;

public class PushIntent {
    public static final String ACTION_CANCEL_SOS = "lt.ixmelia.theold.action_cancel_sos";
    /**
     * Sent straight from dealPush on a bind command, with no foreground check and no notification.
     */
    public static final String ACTION_BIND_SUCCESS = "lt.ixmelia.theold.action_bind_success";
    public static final String ACTION_SOS_RECORD = "lt.ixmelia.theold.action_sos_record";
    public static final String ACTION_NORMAL_LOC = "lt.ixmelia.theold.action_normal_loc";
    public static final String ACTION_HELLO_RECORD = "lt.ixmelia.theold.action_hello_record";
    public static final String ACTION_URGENT_LOC = "lt.ixmelia.theold.action_urgent_loc";
    public static final String ACTION_SOS_LOC = "lt.ixmelia.theold.action_sos_loc";
    public static final String ACTION_RECORD_LOC = "lt.ixmelia.theold.action_record_loc";
    public static final String ACTION_SYSTEM_MSG = "lt.ixmelia.theold.action_system_msg";
    public static final String ACTION_NEW_SIM = "lt.ixmelia.theold.action_new_sim";
    /**
     * Carries the devId, token and feedback extras from the command-status handler.
     */
    public static final String ACTION_MSG_FEEDBACK = "lt.ixmelia.theold.action_msg_feedback";
    /**
     * Used for hello and SOS chat pushes and for the heart-rate and fall-down alerts.
     */
    public static final String ACTION_INTERACTIVE_MESSAGE = "lt.ixmelia.theold.action_interactive_message";
}
