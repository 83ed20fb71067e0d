package lt.ixmelia.theold;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.RealHbActivity;
import lt.ixmelia.theold.activity.RealHbSettingActivity;
import lt.ixmelia.theold.activity.RealHbShowInfo;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.db.DevHrDBManager;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.JsonUtils;
import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HealthTest extends CloudAppTest {
    private static final String PID = "c6c0000009";

    @Test
    public void heartRateReadingIsShownKeptOpenedAndDeleted() {
        loggedIn("13800000009", "pw123456");
        Watch watch = boundWatch(PID).setPaid(true);
        MainActivity main = main();
        main.findViewById(R.id.hb).performClick();
        ActivityController<RealHbActivity> screen = Robolectric.buildActivity(RealHbActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RealHbActivity hb = screen.get();
        // the long connection the screen opens is authorised (the SDK keeps its fd)
        waitUntil(() -> !app.getSharedPreferences("linktoptcp", 0).getAll().isEmpty());
        hb.findViewById(R.id.fabtn_start).performClick();
        waitUntil(() -> watch.pendingCommands().contains("heart_rt"));
        watch.reportHeartRate(72);
        // the screen asks over the long connection 20 s (Thread.sleep) after the start
        waitSeconds(60, () -> "72".equals(text(hb, R.id.tv_hb)));
        RecyclerView list = hb.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("72", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());

        list.getChildAt(0).performClick();
        screen.pause().stop();
        RealHbShowInfo info = next(hb);
        assertEquals("72", text(info, R.id.tv_hb));
        info.findViewById(R.id.ll_delete).performClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        assertTrue(info.isFinishing());
        screen.restart().resume();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(!DevHrDBManager.getInstance(app).selectByPid(PID).moveToFirst());
    }

    @Test
    public void heartRateSettingsAreSavedAndShownAgain() {
        loggedIn("13800000009", "pw123456");
        Watch watch = boundWatch(PID);
        MainActivity main = main();
        main.findViewById(R.id.hb).performClick();
        RealHbActivity hb = next(main);
        settingsButton(hb).performClick();
        RealHbSettingActivity set = next(hb);
        set.findViewById(R.id.sv_toggle).performClick();
        set.findViewById(R.id.rl_freq).performClick();
        AlertDialog freq = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View picker = freq.findViewById(R.id.hour_pv);
        waitUntil(() -> picker.getHeight() > 0);
        drag(picker, 2);
        freq.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !freq.isShowing());
        set.findViewById(R.id.rl_alarm_up).performClick();
        AlertDialog up = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        up.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !up.isShowing());
        set.findViewById(R.id.btn_set).performClick();
        // the upload's progress, then the device file's sync progress, is dismissed
        waitUntil(() -> "23".equals(watch.setting("rate")) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("数据上传成功", toast());
        assertEquals("1", watch.setting("swt"));
        assertEquals("159", watch.setting("exh"));
        Device file = JsonUtils.parseDeviceInfoByte(PID, HttpUtils.newInstance(app).syncFromServer(PID, PID, null, 1).getResp());
        assertEquals("23", file.getHr_rate());
        assertEquals("159", file.getHr_exh());

        set.finish();
        settingsButton(hb).performClick();
        RealHbSettingActivity again = next(hb);
        assertTrue(visible(again.findViewById(R.id.hbsetmore)));
        assertEquals("23s", text(again, R.id.tv_frequency_value));
        assertEquals("159次/分", text(again, R.id.tv_alarm_up_value));
    }

    /** The text of the last toast (ToastUtil shows its own view, which ShadowToast's text does not see). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null ? null : toast.getView().findViewById(R.id.textView_toast);
        return text == null ? null : text.getText().toString();
    }

    /** As waitUntil, for work that sleeps in real time. */
    private static void waitSeconds(int seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + seconds * 1000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static View settingsButton(RealHbActivity hb) {
        ViewGroup toolbar = hb.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && "Settings".contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        throw new AssertionError("no settings button");
    }

    /** A finger drags the picker up by the given number of items. */
    private static void drag(View picker, int items) {
        float step = 2.8f * picker.getHeight() / 8f;
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - step * items, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - step * items, 0));
    }
}
