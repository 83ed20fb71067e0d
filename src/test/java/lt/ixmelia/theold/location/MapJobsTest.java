package lt.ixmelia.theold.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.HistoryActivity;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.db.LocationHistory;
import lt.ixmelia.theold.utils.GpsCorrect;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class MapJobsTest extends LocTest {

    /** C1: the watch's report reaches the map on ElderLocService's next poll. */
    @Test
    public void liveMapShowsTheWatchAfterTheNextPoll() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        Map<String, Marker> markers = field(map(), "markerMap");
        Map<String, Circle> circles = field(map(), "circleMap");
        waitUntil(() -> markers.containsKey(PID));
        double[] corrected = new GpsCorrect().transform(31.2304, 121.4737);
        assertEquals(new LatLng(corrected[0], corrected[1]), markers.get(PID).getPosition());
        assertEquals(30, circles.get(PID).getRadius(), 0);
        assertEquals(main.getString(R.string.just), text(main, R.id.text_loc_time));

        String token = watch.reportLocation(31.2400, 121.4800, 2, 800, 15).optString("token");
        idleFor(Duration.ofMinutes(9));
        assertEquals(new LatLng(corrected[0], corrected[1]), markers.get(PID).getPosition());
        idleFor(Duration.ofMinutes(1));
        waitUntil(() -> markers.get(PID).getPosition().equals(new LatLng(31.2400, 121.4800)));
        assertEquals(500, circles.get(PID).getRadius(), 0);
        LocBean stored = new LocationHistory(app).queryLocBean(token, PID);
        assertEquals(31.2400, stored.getLatitude(), 0);

        mainController.pause().resume();
        waitUntil(() -> batteryIcon() == R.drawable.bat4);
    }

    int batteryIcon() {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView battery = list.getChildAt(i).findViewById(R.id.img_dev_bat);
            if (battery != null) {
                return shadowOf(battery.getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    /** C2: locate now: "no money" while unpaid; paid, the command goes out and the watch's answer shows; by SMS when the routing says so. */
    @Test
    public void locateNow() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        Map<String, Marker> markers = field(map(), "markerMap");
        ImageView locate = main.findViewById(R.id.toolbar_loc);
        TextView banner = main.findViewById(R.id.longtoast);
        locate.performClick();
        waitUntil(() -> toasted(R.string.nomoney));
        assertFalse(visible(banner));

        watch.setPaid(true);
        locate.performClick();
        assertEquals(main.getString(R.string.start_tracking), banner.getText().toString());
        waitUntil(() -> watch.pendingCommands().contains("normal_loc"));
        watch.reportLocation(31.2500, 121.5000, 2, 40, 80);
        deliverPushes();
        waitUntil(() -> !visible(banner));
        assertEquals(new LatLng(31.25, 121.5), markers.get(PID).getPosition());

        watch.setSmsRouting(true);
        locate.performClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitUntil(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("13900000000", sent.getDestinationAddress());
        assertTrue(sent.getText().matches("normal_loc:normal_loc:\\d+"));
        app.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        waitUntil(() -> sent.getText().endsWith(":" + field(main, "cmdToken")));
        assertEquals(main.getString(R.string.start_tracking), banner.getText().toString());
    }

    /** C3: SOS tracking: a red marker that follows the watch's repeated points, then cancelled. */
    @Test
    public void sosTrackingAndCancel() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        watch.setPaid(true);
        Map<String, Marker> markers = field(map(), "markerMap");
        ImageView sos = main.findViewById(R.id.toolbar_sos);
        TextView banner = main.findViewById(R.id.longtoast);
        sos.performClick();
        assertEquals(main.getString(R.string.starting_sos_tracking), banner.getText().toString());
        waitUntil(() -> watch.pendingCommands().contains("non_stop_loc"));
        watch.reportLocation(31.2600, 121.5100, 2, 20, 70);
        deliverPushes();
        waitUntil(() -> main.isSosStart);
        assertTrue(main.sosStart.contains(PID));
        assertEquals(main.getString(R.string.sos_tracking_active), banner.getText().toString());
        assertEquals(Color.RED, banner.getCurrentTextColor());
        waitUntil(() -> markers.get(PID).getPosition().equals(new LatLng(31.26, 121.51)));

        watch.reportLocation(31.2700, 121.5200, 2, 20, 70);
        idleFor(Duration.ofSeconds(10));
        waitUntil(() -> markers.get(PID).getPosition().equals(new LatLng(31.27, 121.52)));

        sos.performClick();
        assertEquals(main.getString(R.string.stopping_sos_tracking), banner.getText().toString());
        waitUntil(() -> watch.pendingCommands().contains("cancel_sos"));
        watch.reportLocation(31.2700, 121.5200, 2, 20, 70);
        idleFor(Duration.ofSeconds(10));
        waitUntil(() -> !main.isSosStart);
        assertFalse(visible(banner));
        assertTrue(main.sosStart.isEmpty());
    }

    /** C11: the call button dials the watch's SIM number. */
    @Test
    public void callTheWatch() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        View call = main.findViewById(R.id.call);
        waitUntil(() -> visible(call));
        call.performClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());
    }

    /** C4: a day's points in order with start and end markers; a day without points says so. */
    @Test
    public void historyOfADay() throws Exception {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        Thread.sleep(1100);
        watch.reportLocation(31.2350, 121.4750, 4, 900, 84);
        Thread.sleep(1100);
        watch.reportLocation(31.2400, 121.4800, 2, 40, 83);
        openMap();
        main.findViewById(R.id.toolbar_history).performClick();
        HistoryActivity history = next(main);
        history.onMapLoaded();
        waitUntil(() -> ((Map<?, ?>) field(history, "markerMap")).size() == 3);
        Map<Marker, LocBean> shown = field(history, "markerMap");
        List<Marker> added = new ArrayList<>(shown.keySet());
        added.sort(Comparator.comparing(m -> Integer.parseInt(m.getId().replaceAll("\\D", ""))));
        double[] first = new GpsCorrect().transform(31.2304, 121.4737);
        LatLng start = new LatLng(first[0], first[1]);
        LatLng end = new LatLng(31.24, 121.48);
        assertNear(end, added.get(0).getPosition());
        assertNear(new LatLng(31.235, 121.475), added.get(1).getPosition());
        assertNear(start, added.get(2).getPosition());
        List<LatLng> line = overlays(history.getAmap(), Polyline.class).get(0).getPoints();
        assertEquals(2, line.size());
        assertNear(end, line.get(0));
        assertNear(start, line.get(1));
        View info = history.getInfoWindow(added.get(2));
        assertEquals(history.getString(R.string.gps), ((TextView) info.findViewById(R.id.loc_from)).getText().toString());

        history.findViewById(R.id.toolbar_right_img).performClick();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        CalendarDay other = CalendarDay.from(day);
        waitUntil(() -> dayView(history.findViewById(R.id.calendarView), other) != null);
        dayView(history.findViewById(R.id.calendarView), other).performClick();
        waitUntil(() -> toasted(R.string.nodate));
        assertTrue(overlays(history.getAmap(), Marker.class).isEmpty());
    }

    static View dayView(View view, CalendarDay date) {
        if (view.getClass().getSimpleName().equals("DayView") && date.equals(LocTest.<CalendarDay>call(view, "getDate"))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayView(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
