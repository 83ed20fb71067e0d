package lt.ixmelia.theold;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import lt.ixmelia.theold.activity.InteractiveActivity;
import lt.ixmelia.theold.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** F2: a command the routing sends by SMS goes to the watch's number; its sent and delivered results reach the screen. */
public class SmsFallbackTest extends CloudAppTest {

    private View lastMessage(RecyclerView list) {
        // Runs pending main-thread work first so the newest message is in the adapter before
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(list.getChildCount() - 1);
    }

    @Test
    public void chatBySmsShowsFailedThenSentThenDelivered() throws Exception {
        loggedIn("8613800000001", "pw123456");
        // With SMS routing on, chat messages go out by SMS after the confirmation dialog.
        boundWatch("c6c00001").setSmsRouting(true);
        MainActivity main = main();
        main.findViewById(R.id.msg).performClick();
        InteractiveActivity chat = next(main);
        ((TextView) chat.findViewById(R.id.edit_input)).setText("call me");
        chat.findViewById(R.id.send_text).performClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        // The sent intent is fired by hand with a failure code, standing in for the radio's
        // result.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.send_fail), lastToast());

        // a failed SMS does not hold back the next message
        ((TextView) chat.findViewById(R.id.edit_input)).setText("call me");
        chat.findViewById(R.id.send_text).performClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900000000", sms.getDestinationAddress());
        assertEquals("call me", sms.getText());
        RecyclerView list = chat.findViewById(R.id.recycler_interactive);
        sms.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.send_success), lastToast());
        // A successful send clears the message's progress spinner.
        assertFalse(visible(lastMessage(list).findViewById(R.id.progress)));
        // The delivery report updates the message state to reached.
        sms.getDeliveryIntent().send(Activity.RESULT_OK);
        assertEquals(app.getString(R.string.had_reached), ((TextView) lastMessage(list).findViewById(R.id.tv_msg_state)).getText().toString());
    }
}
