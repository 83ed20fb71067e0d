package lt.ixmelia.theold;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.CustomMessage;
import lt.ixmelia.theold.activity.AddNewDeviceActivity;
import lt.ixmelia.theold.activity.InteractiveActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.SetRelationActivity;
import lt.ixmelia.theold.jpush.JPushMsgReceiver;
import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1: pushes as JPush hands them over, each reaching its screen. */
public class PushTest extends CloudAppTest {

    /** What JPush does with each message the cloud sent: onMessage with the extra JSON. */
    private void deliverPushes() {
        for (String extra : cloud.takePushes()) {
            CustomMessage message = new CustomMessage();
            message.extra = extra;
            new JPushMsgReceiver().onMessage(app, message);
        }
    }

    /** Pushes the cloud sends, delivered, until the condition holds well before the app's own polls would run. */
    private void pushed(java.util.function.BooleanSupplier condition) {
        long start = SystemClock.uptimeMillis();
        deliverPushes();
        waitUntil(condition);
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
        deliverPushes();
        waitForDialog(R.id.editText1).dismiss();

        main.findViewById(R.id.toolbar_sos).performClick();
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
        waitUntil(() -> watch.timeline().size() == 2);
        watch.readReceipt(watch.timeline().get(1).optString("token"), 0);
        RecyclerView list = chat.findViewById(R.id.recycler_interactive);
        pushed(() -> {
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
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && shadowOf((ProgressDialog) ShadowDialog.getLatestDialog())
                .getMessage().toString().equals(app.getString(R.string.wait_for_respone)));
        second.confirmBind();
        pushed(add::isFinishing);
        Intent relation = shadowOf(add).getNextStartedActivity();
        assertEquals(SetRelationActivity.class.getName(), relation.getComponent().getClassName());
        assertEquals("c6c00002", relation.getStringExtra("devid"));
    }
}
