package lt.ixmelia.theold;

import android.app.Activity;

import org.junit.Test;

import lt.ixmelia.theold.activity.LoginActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends CloudAppTest {

    @Test
    public void firstRunOpensLoginAndALoggedInRunOpensMain() {
        Activity first = launch();
        assertEquals(LoginActivity.class, first.getClass());
        assertTrue("privacy consent is remembered", (boolean) SPUtils.get(app, "privacy_agreement", false));

        SPUtils.storeAccountName(app, "8613800000001@accounts.example");
        SPUtils.storeIsLogin(app, true);
        assertEquals(MainActivity.class, launch().getClass());
    }
}
