package lt.ixmelia.theold.location;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.jpush.android.api.CustomMessage;
import lt.ixmelia.theold.CloudAppTest;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.fragment.RealTimeTrackGoogleFragment;
import lt.ixmelia.theold.jpush.JPushMsgReceiver;
import lt.ixmelia.theold.netUtils.DevListUtil;
import standin.Watch;

import static org.robolectric.Shadows.shadowOf;

/** Set-ups shared by the location and safety job tests (C1–C11). */
abstract class LocTest extends CloudAppTest {
    static final String PID = "c100000008";

    Watch watch;
    MainActivity main;
    ActivityController<MainActivity> mainController;

    /** Logged in with one bound watch; the watch reports where it is; the map is open. */
    MainActivity mapWith(double lat, double lng, int from, int range, int battery) {
        loggedIn("13800000008", "pwd888");
        watch = boundWatch(PID);
        watch.reportLocation(lat, lng, from, range, battery);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        waitUntil(() -> !DevListUtil.getInstance().getPidList().isEmpty());
        return main;
    }

    /** The pushes the cloud sent since, handed to the app as JPush would. */
    void deliverPushes() {
        for (String extra : cloud.takePushes()) {
            CustomMessage message = new CustomMessage();
            message.extra = extra;
            new JPushMsgReceiver().onMessage(app, message);
        }
    }

    /** Whether the app showed this text as a toast (ToastUtil's toasts carry it in their own view). */
    boolean toasted(int resId) {
        for (Toast toast : shadowOf(app).getShownToasts()) {
            TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.textView_toast);
            if (text != null && app.getString(resId).contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    RealTimeTrackGoogleFragment map() {
        return (RealTimeTrackGoogleFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lets the main looper's clock run on (e.g. to ElderLocService's next poll). */
    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
