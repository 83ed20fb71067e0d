package lt.ixmelia.theold;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lt.ixmelia.theold.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F3: the map's "more" button opens the menu over the screen; Back closes it and stays in the app. */
public class MoreMenuTest extends CloudAppTest {

    @Test
    public void moreOpensTheMenuAndBackClosesIt() {
        loggedIn("8613800000001", "pw123456");
        boundWatch("c6c00001");
        MainActivity main = main();
        main.findViewById(R.id.ibtn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main.findViewById(R.id.menu_root)));

        int toasts = ShadowToast.shownToastCount();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.menu_root) == null);
        assertEquals("Back closed the menu only, no \"press again to exit\"", toasts, ShadowToast.shownToastCount());
    }
}
