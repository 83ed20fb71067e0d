package lt.ixmelia.theold;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.CustomMessage;
import lt.ixmelia.theold.activity.AddNewDeviceActivity;
import lt.ixmelia.theold.activity.InteractiveActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.SetRelationActivity;
import lt.ixmelia.theold.broadcast.PushIntent;
import lt.ixmelia.theold.jpush.JPushMsgReceiver;
import lt.ixmelia.theold.utils.SPUtils;
import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1: pushes as JPush hands them over, each reaching its screen. */
public class PushTest extends CloudAppTest {

    /** Pushes the cloud sends, delivered, until the condition holds well before the app's own polls would run. */
    private void pushed(java.util.function.BooleanSupplier condition) {
        long start = SystemClock.uptimeMillis();
        deliverPushes();
        waitUntil(condition);
        // Under 5000 ms, the condition was reached through the pushes and not through the app's
        // later polling.
        assertTrue("reached through the push", SystemClock.uptimeMillis() - start < 5000);
    }

    @Test
    public void eachPushReachesItsScreen() {
        loggedIn("8613800000001", "pw123456");
        Watch watch = boundWatch("c6c00001").setPaid(true);
        MainActivity main = main();

        watch.raiseAlert("leave", "left home", 30.2, 120.2);
        pushed(() -> visible(main.findViewById(R.id.rl_notification)));
        assertEquals("Alert: left home", text(main, R.id.tv_notification));

        watch.sendText("hello");
        pushed(() -> visible(main.findViewById(R.id.msg_red_dot)));

        watch.newSim();
        // The new-SIM push opens a dialog holding R.id.editText1. It is dismissed so later pushes
        // reach the main screen.
        deliverPushes();
        waitForDialog(R.id.editText1).dismiss();

        main.findViewById(R.id.toolbar_sos).performClick();
        // The SOS button only queues non_stop_loc for the watch. The SOS state flips on the push
        // after the watch's next location report.
        waitUntil(() -> watch.pendingCommands().contains("non_stop_loc"));
        watch.reportLocation(30.21, 120.21, 1, 20, 80);
        pushed(() -> main.isSosStart);
        main.findViewById(R.id.toolbar_sos).performClick();
        waitUntil(() -> watch.pendingCommands().contains("cancel_sos"));
        watch.reportLocation(30.21, 120.21, 1, 20, 80);
        pushed(() -> !main.isSosStart && !visible(main.findViewById(R.id.longtoast)));

        main.findViewById(R.id.msg).performClick();
        InteractiveActivity chat = next(main);
        ((TextView) chat.findViewById(R.id.edit_input)).setText("see you");
        chat.findViewById(R.id.send_text).performClick();
        // Two entries are the earlier "hello" and "see you". Index 1 is the message just sent, and
        // its token is what the read receipt answers.
        waitUntil(() -> watch.timeline().size() == 2);
        watch.readReceipt(watch.timeline().get(1).optString("token"), 0);
        RecyclerView list = chat.findViewById(R.id.recycler_interactive);
        pushed(() -> {
            // The RecyclerView has no child views until measured and laid out. The 4000 height is
            // large enough to lay out every message, so the last child is the newest.
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            TextView state = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_msg_state);
            return visible(state) && state.getText().toString().equals(app.getString(R.string.had_read));
        });

        Watch second = cloud.addWatch("c6c00002", "akey0002", "QRc6c00002").setSim("13900000002").setConfirmsBind(true);
        main.findViewById(R.id.adddev).performClick();
        AddNewDeviceActivity add = next(main);
        ((RadioButton) add.findViewById(R.id.radio1)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextInputLayout) add.findViewById(R.id.et_devid)).getEditText().setText("c6c00002");
        ((TextInputLayout) add.findViewById(R.id.et_akey)).getEditText().setText("akey0002");
        add.findViewById(R.id.next).performClick();
        // The bind confirmation is sent only once the screen is showing its wait dialog, so the
        // push reaches a screen that is waiting for it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && shadowOf((ProgressDialog) ShadowDialog.getLatestDialog())
                .getMessage().toString().equals(app.getString(R.string.wait_for_respone)));
        second.confirmBind();
        pushed(add::isFinishing);
        Intent relation = shadowOf(add).getNextStartedActivity();
        assertEquals(SetRelationActivity.class.getName(), relation.getComponent().getClassName());
        assertEquals("c6c00002", relation.getStringExtra("devid"));

        // Main's own wifi_loc (real-time locating) to the first watch: its next report, that watch not current, notifies
        assertTrue(watch.pendingCommands().contains("wifi_loc"));
        // Makes the second watch current, so the first watch's report is handled as coming from a
        // watch that is not current.
        main.onDeviceItemClick("c6c00002");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so exactly one new one can be counted.
        manager.cancelAll();
        watch.reportLocation(30.22, 120.22, 1, 20, 80);
        pushed(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.location_msg), title(shown.get(0)));
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(PushIntent.ACTION_RECORD_LOC, tap.getAction());
        assertEquals("c6c00001", tap.getStringExtra("devId"));
    }

    /** One push as JPush hands it over; returns the notification it raised, or null. */
    private Notification push(String cb, String id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With earlier notifications cancelled, the first one shown is this push's own, or there
        // is none.
        manager.cancelAll();
        List<Notification> shown = pushMore(cb, id, "left home");
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** One more push, the earlier notifications left in place; returns all the notifications shown. */
    private List<Notification> pushMore(String cb, String id, String desc) {
        // Clears recorded broadcasts so callers see only what this push sent.
        shadowOf(app).clearBroadcastIntents();
        CustomMessage message = new CustomMessage();
        // Extra is built by concatenation, so desc must not contain quotes or backslashes. cb has
        // the form "0:kind:token".
        message.extra = "{\"cb\":\"" + cb + "\",\"id\":\"" + id + "\",\"description\":\"" + desc + "\",\"f\":0}";
        new JPushMsgReceiver().onMessage(app, message);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void dispatchRules() throws Exception {
        loggedIn("8613800000001", "pw123456");
        boundWatch("c6c00001");
        // No activity is started, so the app is not in front and each push can only end as a
        // notification.
        app.setCurrentDeviceId("c6c00001");
        // the app not in front: each kind raises its notification, whose tap opens Main on that watch and kind
        Object[][] kinds = {{"leave", R.string.leave_remind, PushIntent.ACTION_SYSTEM_MSG},
                {"sos_loc", R.string.sos_location, PushIntent.ACTION_SOS_LOC},
                {"record_loc", R.string.location_msg, PushIntent.ACTION_RECORD_LOC},
                {"hello_record", R.string.record_remind, PushIntent.ACTION_INTERACTIVE_MESSAGE},
                {"cancel_sos_loc", R.string.cancel_sos, PushIntent.ACTION_CANCEL_SOS},
                {"new_sim_loc", R.string.new_sim_hint, PushIntent.ACTION_NEW_SIM}};
        for (Object[] kind : kinds) {
            // Every kind reuses token t1. push() cancels the previous notification first, so a
            // repeated token is not what is being tested.
            Notification notification = push("0:" + kind[0] + ":t1", "c6c00001");
            assertEquals(app.getString((Integer) kind[1]), title(notification));
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(kind[2], tap.getAction());
            assertEquals("c6c00001", tap.getStringExtra("devId"));
        }
        // two alerts of one kind from one watch: both stay, each tap with its own alert
        push("0:leave:t12", "c6c00001");
        List<Notification> both = pushMore("0:leave:t13", "c6c00001", "left the park");
        assertEquals(2, both.size());
        // Compared as sets because the order of the two notifications is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("left home", "left the park")), new HashSet<>(Arrays.asList(
                shadowOf(both.get(0).contentIntent).getSavedIntent().getStringExtra("desc"),
                shadowOf(both.get(1).contentIntent).getSavedIntent().getStringExtra("desc"))));
        // The red dot was set by the hello_record push in the loop above.
        assertTrue("chat sets the red dot", SPUtils.getIsMsgRedDotShow(app, "c6c00001"));
        // Reset so the next check shows the fall alarm sets the dot itself.
        SPUtils.setIsMsgRedDotShow(app, "c6c00001", false);
        // heart-rate and fall alarms always notify and set the red dot
        assertEquals(app.getString(R.string.fall_down), title(push("0:fall_down_loc:t2", "c6c00001")));
        assertTrue(SPUtils.getIsMsgRedDotShow(app, "c6c00001"));
        assertEquals(app.getString(R.string.hrm_abnor), title(push("0:hrm_abnor_loc:t3", "c6c00001")));
        // other commands, with or without a token: a generic reminder; the ignored ones, a push without a watch, an unknown receipt: nothing
        assertEquals(app.getString(R.string.msg_remind), title(push("0:wifi_loc:t4", "c6c00001")));
        assertEquals(app.getString(R.string.msg_remind), title(push("0:wifi_loc", "c6c00001")));
        for (String cb : new String[]{"0:charging:t5", "0:record:t6", "0:pay_balance:t7", "0:cmd_report:unknown"}) {
            // Each ignored command must also send no broadcast, not just raise no notification.
            assertEquals(cb, null, push(cb, "c6c00001"));
            assertTrue(cb, shadowOf(app).getBroadcastIntents().isEmpty());
        }
        // An empty watch id raises nothing.
        assertEquals(null, push("0:leave:t8", ""));

        // tapping an alert's notification: Main opens on that watch and shows the alert
        push("0:leave:t9", "c6c00001").contentIntent.send();
        // Main is built from the very intent the notification tap started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitUntil(() -> visible(main.findViewById(R.id.rl_notification)));
        assertEquals("Alert: left home", text(main, R.id.tv_notification));
        // Main in front: the current watch's push goes to the screen, another watch's to a notification
        assertEquals(null, push("0:arrive:t10", "c6c00001"));
        assertEquals(PushIntent.ACTION_SYSTEM_MSG, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(app.getString(R.string.arrive_remind), title(push("0:arrive:t11", "c6c00002")));
    }
}
