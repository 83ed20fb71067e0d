package lt.ixmelia.theold;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import lt.ixmelia.theold.activity.DeviceLocInfoActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.PedometerActivity;
import lt.ixmelia.theold.activity.RealHbActivity;
import lt.ixmelia.theold.activity.RealHbSettingActivity;
import lt.ixmelia.theold.activity.RealHbShowInfo;
import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.Pedometer;
import lt.ixmelia.theold.db.DevHrDBManager;
import lt.ixmelia.theold.db.PedometerDBManager;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.JsonUtils;
import lt.ixmelia.theold.utils.SPUtils;
import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HealthTest extends CloudAppTest {
    private static final String PID = "c6c0000009";

    @Test
    public void stepsOfTheDaysTheWatchReportedAreShown() {
        loggedIn("13800000009", "pw123456");
        Watch watch = boundWatch(PID);
        // Days 0, 1 and 3 are reported; days 2, 4, 5 and 6 are not.
        watch.reportSteps(day(0), 5230);
        watch.reportSteps(day(1), 800);
        watch.reportSteps(day(3), 3000);
        PedometerActivity steps = pedometer(main());
        waitUntil(() -> "5230".equals(text(steps, R.id.tv_steps)));
        assertTrue(text(steps, R.id.tv_rank_result).contains("52%"));
        ArrayList<Pedometer> kept = PedometerDBManager.getInstance(app).query(PID);
        // Seven days are kept, oldest first, so index i is day(6 - i). Index 3 is day 3 with 3000,
        // index 4 is day 2 filled with 0, and index 5 is day 1 with 800.
        assertEquals(7, kept.size());
        assertEquals(day(6), kept.get(0).getDate());
        assertEquals(0, kept.get(4).getSteps());
        assertEquals(3000, kept.get(3).getSteps());
        assertEquals(800, kept.get(5).getSteps());
        View chart = steps.findViewById(R.id.line_chart);
        // The width grows with the number of days: at density 1.0, 7 × 56 = 392 px.
        waitUntil(() -> chart.getWidth() == Math.round(7 * 56 * steps.getResources().getDisplayMetrics().density));
    }

    @Test
    public void thePedometerAsksOnlyForTodayAndDaysNotYetClosedAndChartsNinetyDays() {
        loggedIn("13800000009", "pw123456");
        Watch watch = boundWatch(PID);
        // kept by earlier openings: 95 closed days, and yesterday as it stood when it was today
        PedometerDBManager kept = PedometerDBManager.getInstance(app);
        // Days 2 to 96 inclusive, which is 95 days.
        for (int i = 2; i <= 96; i++) {
            kept.insert(PID, new Pedometer(day(i), 50, 0, 1));
        }
        // Yesterday is held at 100 with a last argument of 0, unlike the 1 of the closed days.
        kept.insert(PID, new Pedometer(day(1), 100, 0, 0));
        watch.reportSteps(day(0), 4321);
        watch.reportSteps(day(1), 800);
        // The watch reports 3000 for day 2, yet 50 is kept below: closed days are not asked for
        // again, while yesterday is refreshed to 800.
        watch.reportSteps(day(2), 3000);
        PedometerActivity steps = pedometer(main());
        View chart = steps.findViewById(R.id.line_chart);
        waitUntil(() -> "4321".equals(text(steps, R.id.tv_steps))
                && chart.getWidth() == Math.round(90 * 56 * steps.getResources().getDisplayMetrics().density));
        assertEquals(800, kept.getSteps(PID, day(1)));
        assertEquals(50, kept.getSteps(PID, day(2)));
    }

    @Test
    public void heartRateReadingIsShownKeptOpenedAndDeleted() {
        loggedIn("13800000009", "pw123456");
        Watch watch = boundWatch(PID).setPaid(true);
        MainActivity main = main();
        main.findViewById(R.id.hb).performClick();
        // Built with a controller so the screen can be paused, stopped and restarted around
        // RealHbShowInfo.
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
        // Leaves the screen as Android does when another activity covers it. restart() and
        // resume() below bring it back, and the list is shown again without the deleted reading.
        screen.pause().stop();
        RealHbShowInfo info = next(hb);
        assertEquals("72", text(info, R.id.tv_hb));
        info.findViewById(R.id.ll_delete).performClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        assertTrue(info.isFinishing());
        screen.restart().resume();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(!DevHrDBManager.getInstance(app).selectByPid(PID).moveToFirst());

        // with the network down a start gives the button back
        cloud.stop();
        hb.findViewById(R.id.fabtn_start).performClick();
        waitUntil(() -> visible(hb.findViewById(R.id.fabtn_start)) && hb.getString(R.string.check_network).equals(lastToast()));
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
        choose(set, R.id.rl_freq, 2);
        choose(set, R.id.rl_start_time, 1);
        choose(set, R.id.rl_alarm_up, 0);
        set.findViewById(R.id.btn_set).performClick();
        // the upload's progress, then the device file's sync progress, is dismissed
        waitUntil(() -> "23".equals(watch.setting("rate")) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("数据上传成功", lastToast());
        assertEquals("1", watch.setting("swt"));
        assertEquals("0700", watch.setting("mb"));
        assertEquals("159", watch.setting("exh"));
        // Read back from the cloud's device file, so the check covers what the sync wrote there.
        Device file = JsonUtils.parseDeviceInfoByte(PID, HttpUtils.newInstance(app).syncFromServer(PID, PID, null, 1).getResp());
        assertEquals("23", file.getHr_rate());
        assertEquals("0700", file.getHr_mb());
        assertEquals("159", file.getHr_exh());

        set.finish();
        settingsButton(hb).performClick();
        RealHbSettingActivity again = next(hb);
        assertTrue(visible(again.findViewById(R.id.hbsetmore)));
        assertEquals("23s", text(again, R.id.tv_frequency_value));
        assertEquals("07:00", text(again, R.id.tv_start_time_value));
        assertEquals("159次/分", text(again, R.id.tv_alarm_up_value));

        // the watch's monitoring turned off: the screen shows it off and keeps it so
        again.finish();
        // Changed on the device the app holds, not at the cloud; the next settings screen reads it
        // from there.
        app.getDevice(PID).setHr_swt("0");
        settingsButton(hb).performClick();
        RealHbSettingActivity off = next(hb);
        assertTrue(!visible(off.findViewById(R.id.hbsetmore)) && !SPUtils.getHbSetData(app, PID).isIsopen());
    }

    /** The pedometer as a user opens it: the drawer row's (i), then the status page's sport row. */
    private PedometerActivity pedometer(MainActivity main) {
        waitUntil(() -> main.findViewById(R.id.img_dev_info) != null);
        main.findViewById(R.id.img_dev_info).performClick();
        DeviceLocInfoActivity status = next(main);
        status.findViewById(R.id.sportlayout).performClick();
        return next(status);
    }

    /** The date of the day so many days before today, as the app writes it. */
    private static String day(int before) {
        // 86400000 ms is one day. The long literal keeps the product from overflowing int: 96 days
        // is about 8.3e9 ms.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() - before * 86400000L));
    }

    /** As waitUntil, for work that sleeps in real time. */
    private static void waitSeconds(int seconds, BooleanSupplier condition) {
        // The limit in nanoseconds, computed in long: 60 s is 6e10 ns.
        long end = System.nanoTime() + seconds * 1000_000_000L;
        // Bounded by the wall clock, unlike waitUntil; each round also moves the looper on 20 ms.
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
            // Found by its label among the toolbar's children; the test fails if there is none.
            if (child instanceof TextView && "Settings".contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        throw new AssertionError("no settings button");
    }

    /** A setting's row opens its picker dialog; the first picker is dragged up by so many items and confirmed. */
    private void choose(RealHbSettingActivity set, int row, int items) {
        set.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View picker = dialog.findViewById(R.id.hour_pv);
        waitUntil(() -> picker.getHeight() > 0);
        // Each item is 2.8/8 of the picker's height: a 400 px picker gives 140 px, so choosing 2
        // drags it 280 px.
        float step = 2.8f * picker.getHeight() / 8f;
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - step * items, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - step * items, 0));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
    }
}
