package lt.ixmelia.theold;

import android.app.Activity;

import org.junit.Test;

/**
 * The start command (README): the app launched as Android would launch it, under Robolectric,
 * against the cloud stand-in; a user agrees to the privacy notice and the permissions, and the
 * screen the launcher opens is printed.
 */
public class StartApp extends CloudAppTest {

    @Test
    public void start() {
        System.out.println("cloud stand-in on 127.0.0.1:" + cloud.httpPort() + ", launching WelcomeActivity");
        Activity screen = launch();
        // Mode 0 is MODE_PRIVATE. The flag reads false until the agreement has been saved, so a
        // false here means the notice was not agreed.
        System.out.println("privacy notice agreed: " + app.getSharedPreferences("save_data", 0).getBoolean("privacy_agreement", false));
        System.out.println("the launcher opened " + screen.getClass().getSimpleName()
                + (screen.findViewById(R.id.btn_login) != null ? ", the login screen" : ""));
    }
}
