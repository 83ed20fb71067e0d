package lt.ixmelia.theold.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BaseOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import lt.ixmelia.theold.CloudAppTest;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.DeviceLocInfoActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.netUtils.DevListUtil;
import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Set-ups shared by the location and safety job tests (C1–C11). */
abstract class LocTest extends CloudAppTest {
    static final String PID = "c100000008";

    Watch watch;
    MainActivity main;
    ActivityController<MainActivity> mainController;

    /** Logged in with one bound watch that reports where it is. */
    Watch watchAt(double lat, double lng, int from, int range, int battery) {
        loggedIn("13800000008", "pwd888");
        watch = boundWatch(PID);
        // The three numbers after the point are the source, the range and the battery, in the
        // order the tests pass them.
        watch.reportLocation(lat, lng, from, range, battery);
        return watch;
    }

    /** MainActivity as the launcher opens it after log-in, its device list loaded. */
    void openMap() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The map has no device to show until the device list is loaded.
        waitUntil(() -> !DevListUtil.getInstance().getPidList().isEmpty());
    }

    /** The (i) icon of the watch's row in the main drawer. */
    DeviceLocInfoActivity openStatusPage() {
        RecyclerView drawer = main.findViewById(R.id.recyclerview);
        // Wait until the drawer row holding the icon is bound.
        waitUntil(() -> drawer.findViewById(R.id.img_dev_info) != null);
        drawer.findViewById(R.id.img_dev_info).performClick();
        return next(main);
    }

    /** The activity the given one started, with its controller (to pause and resume it). */
    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> started(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Built with the same intent, so the started activity sees its extras.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** A finished activity's result handed back to its starter, as Android would. */
    static void result(Activity to, Activity from) {
        // This takes the next activity started for a result, so call it in the order the results
        // are due.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Whether the app toasted this text (ToastUtil puts it in its own view). */
    boolean toasted(int resId) {
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // Toasts without a custom view are skipped.
            TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.textView_toast);
            if (text != null && app.getString(resId).contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    /** AMap's reverse-geocoding answer. */
    static RegeocodeResult address(String formatted) {
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress(formatted);
        // There is no query; the tests read only the formatted address.
        return new RegeocodeResult(null, address);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets the main looper's clock run on (e.g. to ElderLocService's next poll). */
    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Points read back from the app's SQLite table keep 15 significant digits. */
    static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    /** The overlays of a type the app handed to AMap (kept by id in AMap's overlay layer). */
    static <T> List<T> overlays(AMap amap, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Seen objects are matched by identity, so distinct but equal objects are each walked and
        // cycles end.
        collect(amap, type, found, new IdentityHashMap<>(), 0);
        return found;
    }

    private static <T> void collect(Object owner, Class<T> type, List<T> found, Map<Object, Boolean> seen, int depth) {
        // The walk stops more than 4 levels down and at any object already seen.
        if (owner == null || depth > 4 || seen.put(owner, true) != null) {
            return;
        }
        // Only classes whose names start with "com.a" are walked, AMap's com.amap ones among them.
        // The climb up the superclasses stops at the first class outside.
        for (Class<?> c = owner.getClass(); c.getName().startsWith("com.a"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                Object value = field(owner, field.getName());
                // The first map holding any overlay counts as the overlay layer. Its values are
                // filtered by type and the rest of this object is left unread.
                if (value instanceof Map && ((Map<?, ?>) value).values().stream().anyMatch(v -> v instanceof BaseOverlay)) {
                    for (Object overlay : ((Map<?, ?>) value).values()) {
                        if (type.isInstance(overlay)) {
                            found.add(type.cast(overlay));
                        }
                    }
                    return;
                }
                // Every other value is walked the same way, one level deeper.
                collect(value, type, found, seen, depth + 1);
            }
        }
    }

    static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }
}
