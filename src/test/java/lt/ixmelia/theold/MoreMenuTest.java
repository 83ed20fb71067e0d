package lt.ixmelia.theold;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lt.ixmelia.theold.activity.DeviceLocInfoActivity;
import lt.ixmelia.theold.activity.GeofenceListActivity;
import lt.ixmelia.theold.activity.LogsActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.PedometerActivity;
import lt.ixmelia.theold.activity.SleepingModeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F3: the map's "more" button opens the menu over the screen; an entry opens the current watch's page; Back closes it. */
public class MoreMenuTest extends CloudAppTest {

    @Test
    public void moreOpensTheWatchsPagesAndBackClosesIt() {
        loggedIn("8613800000001", "pw123456");
        boundWatch("c6c00001");
        boundWatch("c6c00002");
        MainActivity main = main();
        main.onDeviceItemClick("c6c00002");
        int[] entries = {R.id.menu_dev_info, R.id.menu_geofence, R.id.menu_logs, R.id.menu_pedometer, R.id.menu_sleep};
        Class<?>[] pages = {DeviceLocInfoActivity.class, GeofenceListActivity.class, LogsActivity.class,
                PedometerActivity.class, SleepingModeActivity.class};
        for (int i = entries.length - 1; i >= 0; i--) {
            main.findViewById(R.id.ibtn_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(entries[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Clicking an entry takes the menu out of the view tree, not just hides it.
            assertTrue(main.findViewById(R.id.menu_root) == null);
            if (i > 0) {
                assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
        DeviceLocInfoActivity info = next(main);
        assertEquals("c6c00002", ReflectionHelpers.getField(info, "currrntID"));

        main.findViewById(R.id.ibtn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main.findViewById(R.id.menu_root)));
        // The toast count before Back, so any "press again to exit" toast shows up as a
        // difference.
        int toasts = ShadowToast.shownToastCount();
        // Back goes in as a down and up pair, like a real key press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.menu_root) == null);
        assertEquals("Back closed the menu only, no \"press again to exit\"", toasts, ShadowToast.shownToastCount());
    }
}
