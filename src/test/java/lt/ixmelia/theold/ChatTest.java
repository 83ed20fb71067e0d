package lt.ixmelia.theold;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import lt.ixmelia.theold.activity.InteractiveActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.db.TimeLineDBManager;
import lt.ixmelia.theold.utils.AudioUtils;
import lt.ixmelia.theold.utils.Config;
import lt.ixmelia.theold.utils.SPUtils;
import standin.Watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat between the bound watch and the app's chat screen; each test opens the screen afresh
 * through openChat, which sets watch, chat and list.
 */
public class ChatTest extends CloudAppTest {
    // not a pt33 (second char 6) and supporting voice (third char c)
    private static final String PID = "c1c0000009";
    private Watch watch;
    private InteractiveActivity chat;
    private RecyclerView list;

    @Test
    public void textAndVoiceGoBothWays() throws Exception {
        openChat(true);
        send("Hello mum");
        // The wait covers the watch holding the message and row 0 settling with neither progress
        // nor resend showing; the timeline alone can be ready before the screen is.
        waitUntil(() -> !watch.timeline().isEmpty() && sent(0));
        assertEquals("Hello mum", watch.timeline().get(0).getString("text"));
        // The receipt reaches the app only as a push, so deliverPushes must run before the state
        // label can change to read.
        watch.readReceipt(watch.timeline().get(0).getString("token"), 0);
        deliverPushes();
        waitUntil(() -> chat.getString(R.string.had_read).equals(text(row(0), R.id.tv_msg_state)));

        // 3000 bytes of 7, a fill no other recording here uses, so a file holding another
        // recording's bytes fails the compare.
        byte[] recording = bytes(3000, 7);
        watch.sendText("I am fine");
        watch.sendVoice(recording);
        deliverPushes();
        poll();
        File file = audio(2);
        // The file existing is not enough: row 2's progress must also be hidden before its bytes
        // are compared.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && file.exists() && row(2) != null
                && !visible(row(2).findViewById(R.id.progress)));
        assertEquals("I am fine", text(row(1), R.id.tv_msg));
        assertArrayEquals(recording, Files.readAllBytes(file.toPath()));
        // Every source gets a 2000 ms length and no preparation delay, so the shadow player can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(2).findViewById(R.id.ll_msg).performClick();
        waitUntil(() -> AudioUtils.mediaplayer().isPlaying());

        // hold to talk (the phone's storage mounted): the microphone's permission asked and granted, 3 s spoken
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.imageRecord).performClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 0 is PackageManager.PERMISSION_GRANTED.
        chat.onRequestPermissionsResult(666, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        View talk = chat.findViewById(R.id.btn_press);
        waitUntil(() -> visible(talk));
        touch(talk, MotionEvent.ACTION_DOWN);
        waitUntil(() -> recorder() != null);
        // The shadow recorder writes nothing, so the test fills its output file itself: 2400 bytes
        // of 3.
        Files.write(new File(shadowOf(recorder()).getOutputPath()).toPath(), bytes(2400, 3));
        // Wall-clock time, not looper time: the hold lasts 3 s as a real clock measures it.
        Thread.sleep(3000);
        touch(talk, MotionEvent.ACTION_UP);
        // Three entries exist already, so the new voice is index 3 and the list grows to 4.
        waitUntil(() -> watch.timeline().size() == 4 && list.getAdapter().getItemCount() == 4 && sent(3));
        JSONObject voice = watch.timeline().get(3);
        assertEquals("voice", voice.getString("cmd"));
        assertEquals(SPUtils.getAccountName(app), voice.getString("by"));

        // held past the 10 s countdown: the recording ends and goes by itself
        touch(talk, MotionEvent.ACTION_DOWN);
        waitUntil(() -> recorder() != null);
        Files.write(new File(shadowOf(recorder()).getOutputPath()).toPath(), bytes(2400, 4));
        // 11 s by the wall clock passes the 10 s countdown with no ACTION_UP, so the send must
        // come from the screen itself.
        Thread.sleep(11000);
        waitUntil(() -> watch.timeline().size() == 5 && sent(4));
        assertEquals(chat.getString(R.string.record_time_end), lastToast());
    }

    @Test
    public void anEmptyTextAndAnUnpaidOneAreRefused() {
        openChat(false);
        // Only spaces: refused like an empty text, and no row is added.
        send("  ");
        assertEquals(chat.getString(R.string.send_msg_empty), lastToast());
        assertEquals(0, list.getAdapter().getItemCount());
        send("Hello mum");
        // Unpaid: the row stays with its resend button showing, and the watch receives nothing.
        waitUntil(() -> chat.getString(R.string.nomoney).equals(lastToast()) && row(0) != null
                && visible(row(0).findViewById(R.id.ib_resend)));
        assertTrue(watch.timeline().isEmpty());
    }

    @Test
    public void theTimelineListsEachTokenOnce() {
        openChat(true);
        send("Hello mum");
        waitUntil(() -> sent(0));
        watch.sendText("one");
        poll();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // a new day's first poll reads the timeline from its start again
        SPUtils.put(app, "start_date" + SPUtils.getAccountName(app) + "_" + PID, "2000-01-01");
        watch.sendText("two");
        poll();
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && row(2) != null && "two".equals(text(row(2), R.id.tv_msg)));
        // The re-read brings the earlier entries again; three rows on screen and three in the
        // database show that no token was added twice.
        assertEquals(3, TimeLineDBManager.getInstance(app).query(PID, 0).size());
    }

    @Test
    public void recordingsArrivingTogetherAreUnpackedToTheirOwnFiles() throws Exception {
        openChat(true);
        byte[] shortOne = bytes(200, 1);
        // A short and a long recording with different fill bytes, so swapped files or a cut-off
        // long one fail the compare.
        byte[] longOne = bytes(70000, 2);
        watch.sendVoice(shortOne);
        watch.sendVoice(longOne);
        poll();
        waitUntil(() -> audio(1).exists() && list.getAdapter().getItemCount() == 2 && !visible(row(1).findViewById(R.id.progress)));
        assertArrayEquals(shortOne, Files.readAllBytes(audio(0).toPath()));
        assertArrayEquals(longOne, Files.readAllBytes(audio(1).toPath()));
    }

    /** Logged in with a bound watch, the map's "message" button pressed. */
    private void openChat(boolean paid) {
        loggedIn("13800000009", "pw123456");
        watch = boundWatch(PID).setPaid(paid);
        MainActivity main = main();
        main.findViewById(R.id.msg).performClick();
        chat = next(main);
        list = chat.findViewById(R.id.recycler_interactive);
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.edit_input)).setText(text);
        chat.findViewById(R.id.send_text).performClick();
    }

    /** The screen asks for the timeline every 30 s. */
    private static void poll() {
        // Moves the main looper's clock on 30 s so one scheduled poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    /**
     * A row counts as sent once it exists and neither its progress nor its resend button shows. A
     * missing view counts as hidden.
     */
    private boolean sent(int position) {
        return row(position) != null && !visible(row(position).findViewById(R.id.progress))
                && !visible(row(position).findViewById(R.id.ib_resend));
    }

    private View row(int position) {
        // Null while no view holder is bound at that position, for instance before layout.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Where the app keeps the recording of the watch's timeline entry. */
    private File audio(int entry) {
        // The file name comes from the entry's "fn".
        return Config.getStorageFile(app, "AudioRecord", watch.timeline().get(entry).optString("fn"));
    }

    private static byte[] bytes(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    /** The recorder the screen records into (the test speaks into its output file). */
    private MediaRecorder recorder() {
        // Read by reflection from the screen's field; callers wait until it is not null.
        return ReflectionHelpers.getField(chat, "mediaRecorder");
    }

    private static void touch(View view, int action) {
        // Down time and event time are both now; the touch lands at the view's centre with no meta
        // state.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }
}
