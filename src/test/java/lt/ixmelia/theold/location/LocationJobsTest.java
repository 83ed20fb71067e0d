package lt.ixmelia.theold.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.zendatro.API.CSSResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.DeviceLocInfoActivity;
import lt.ixmelia.theold.activity.GeofenceEditActivity;
import lt.ixmelia.theold.activity.GeofenceListActivity;
import lt.ixmelia.theold.activity.GeofenceMapSetActivity;
import lt.ixmelia.theold.activity.GeofencePoiSerachActivity;
import lt.ixmelia.theold.activity.HistoryActivity;
import lt.ixmelia.theold.activity.LoginActivity;
import lt.ixmelia.theold.activity.LogsActivity;
import lt.ixmelia.theold.activity.LogsMapActivity;
import lt.ixmelia.theold.activity.SleepingModeActivity;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.broadcast.ElderLocService;
import lt.ixmelia.theold.db.LocationHistory;
import lt.ixmelia.theold.db.SQLiteDBHelper;
import lt.ixmelia.theold.fragment.RealTimeTrackGoogleFragment;
import lt.ixmelia.theold.netUtils.DevListUtil;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.GpsCorrect;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LocationUtils;
import lt.ixmelia.theold.view.MyNumberPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1–C11. AMap renders nothing here, its servers are out of reach: where AMap would answer, the test does. */
public class LocationJobsTest extends LocTest {

    /** C1: the watch's report reaches the map on ElderLocService's next poll. */
    @Test
    public void liveMapShowsTheWatchAfterTheNextPoll() throws Exception {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        // The fragment keeps one marker and one circle per device id.
        Map<String, Marker> markers = field(map(), "markerMap");
        Map<String, Circle> circles = field(map(), "circleMap");
        waitUntil(() -> markers.containsKey(PID));
        // A point reported with source 1 is shown shifted by GpsCorrect. Source 2, further down,
        // is shown as reported.
        double[] gps = new GpsCorrect().transform(31.2304, 121.4737);
        assertEquals(new LatLng(gps[0], gps[1]), markers.get(PID).getPosition());
        assertEquals(30, circles.get(PID).getRadius(), 0);
        assertEquals(main.getString(R.string.just), text(main, R.id.text_loc_time));

        // This report's token reads it back from LocationHistory below.
        String token = watch.reportLocation(31.24, 121.48, 2, 800, 15).optString("token");
        // Nine minutes on, the marker has not moved; the next poll falls within the tenth.
        idleFor(Duration.ofMinutes(9));
        assertEquals(new LatLng(gps[0], gps[1]), markers.get(PID).getPosition());
        idleFor(Duration.ofMinutes(1));
        waitUntil(() -> markers.get(PID).getPosition().equals(new LatLng(31.24, 121.48)));
        // A range of 800 is drawn as a 500 m circle, while a range of 30 above drew 30.
        assertEquals(500, circles.get(PID).getRadius(), 0);
        // The polled point is also stored in LocationHistory under its token.
        assertEquals(31.24, new LocationHistory(app).queryLocBean(token, PID).getLatitude(), 0);

        // After a pause and resume, the 15 percent report shows as bat4.
        mainController.pause().resume();
        waitUntil(() -> shadowOf(((ImageView) main.findViewById(R.id.img_dev_bat)).getDrawable()).getCreatedFromResId() == R.drawable.bat4);

        // Main closed, Android destroys the service it bound: no poll runs any more
        ElderLocService service = field(main, "elderLocService");
        mainController.pause().stop().destroy();
        service.onDestroy();
        String later = watch.reportLocation(31.26, 121.49, 2, 40, 70).optString("token");
        idleFor(Duration.ofMinutes(10));
        // idleFor moves only the main looper's clock. The real pause gives any background work a
        // stray poll started time to finish before the check.
        Thread.sleep(2000);
        // Nothing is stored for the later report, which shows that no poll ran.
        assertEquals(null, new LocationHistory(app).queryLocBean(later, PID));
    }

    /** C2: "no money" while unpaid; paid, the command goes out and the watch's answer shows; by SMS when routed so. */
    @Test
    public void locateNow() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        Map<String, Marker> markers = field(map(), "markerMap");
        ImageView locate = main.findViewById(R.id.toolbar_loc);
        TextView banner = main.findViewById(R.id.longtoast);
        locate.performClick();
        // Unpaid, the tap toasts nomoney and the banner never shows.
        waitUntil(() -> toasted(R.string.nomoney));
        assertFalse(visible(banner));

        watch.setPaid(true);
        locate.performClick();
        // The banner shows at once, before the watch answers.
        assertEquals(main.getString(R.string.start_tracking), banner.getText().toString());
        waitUntil(() -> watch.pendingCommands().contains("normal_loc"));
        watch.reportLocation(31.25, 121.5, 2, 40, 80);
        // The watch's answer arrives as a push. Once it lands, the banner hides and the marker
        // moves to the point as reported.
        deliverPushes();
        waitUntil(() -> !visible(banner));
        assertEquals(new LatLng(31.25, 121.5), markers.get(PID).getPosition());

        watch.setSmsRouting(true);
        locate.performClick();
        // The first confirm asks for the permission. After the grant the same dialog comes again,
        // and the second confirm sends.
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        grantRequestedPermission();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        waitUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
                && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("normal_loc"));
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS goes to the watch's SIM number.
        assertEquals("13900000000", sent.getDestinationAddress());
        assertTrue(sent.getText(), sent.getText().matches("normal_loc:normal_loc:\\d+"));
        // Reports the SMS as sent, as the radio would, through the sent intent the app attached.
        app.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        // The number at the end of the SMS is the token main keeps as cmdToken for this command.
        waitUntil(() -> sent.getText().endsWith(":" + field(main, "cmdToken")));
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
        waitUntil(() -> watch.pendingCommands().contains("non_stop_loc"));
        watch.reportLocation(31.26, 121.51, 2, 20, 70);
        deliverPushes();
        waitUntil(() -> main.isSosStart);
        assertTrue(main.sosStart.contains(PID));
        assertEquals(main.getString(R.string.sos_tracking_active), banner.getText().toString());
        assertEquals(Color.RED, banner.getCurrentTextColor());
        waitUntil(() -> markers.get(PID).getPosition().equals(new LatLng(31.26, 121.51)));

        watch.reportLocation(31.27, 121.52, 2, 20, 70);
        // No push is delivered for this point; while tracking, the app picks it up within 10
        // seconds.
        idleFor(Duration.ofSeconds(10));
        waitUntil(() -> markers.get(PID).getPosition().equals(new LatLng(31.27, 121.52)));

        sos.performClick();
        // The banner changes at once, but tracking ends only after the watch answers the cancel
        // with a point.
        assertEquals(main.getString(R.string.stopping_sos_tracking), banner.getText().toString());
        waitUntil(() -> watch.pendingCommands().contains("cancel_sos"));
        watch.reportLocation(31.27, 121.52, 2, 20, 70);
        idleFor(Duration.ofSeconds(10));
        waitUntil(() -> !main.isSosStart);
        assertFalse(visible(banner));

        // with the network down a cancel fails, and the button tries it again
        sos.performClick();
        waitUntil(() -> watch.pendingCommands().contains("non_stop_loc"));
        watch.reportLocation(31.28, 121.53, 2, 20, 70);
        deliverPushes();
        waitUntil(() -> main.isSosStart);
        // With the cloud stopped, the cancel fails: the banner hides and tracking stays on.
        cloud.stop();
        sos.performClick();
        waitUntil(() -> !visible(banner));
        // The next tap sends the cancel again.
        sos.performClick();
        assertTrue(visible(banner));
        assertEquals(main.getString(R.string.stopping_sos_tracking), banner.getText().toString());
    }

    /** C4: a day's points in order with start and end markers; a day without points says so. */
    @Test
    public void historyOfADay() throws Exception {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        // Reports are more than a second apart, so each carries its own time.
        Thread.sleep(1100);
        // A point with source 4 and range 900 gets a marker but is left out of the line below.
        watch.reportLocation(31.235, 121.475, 4, 900, 84);
        Thread.sleep(1100);
        watch.reportLocation(31.24, 121.48, 2, 40, 83);
        openMap();
        main.findViewById(R.id.toolbar_history).performClick();
        HistoryActivity history = next(main);
        history.onMapLoaded();
        waitUntil(() -> ((Map<?, ?>) field(history, "markerMap")).size() == 3);
        List<Marker> added = new ArrayList<>(LocTest.<Map<Marker, LocBean>>field(history, "markerMap").keySet());
        // The number in a marker's id grows with each marker added, so this sorts them in the
        // order drawn: newest point first.
        added.sort(Comparator.comparing(m -> Integer.parseInt(m.getId().replaceAll("\\D", ""))));
        double[] gps = new GpsCorrect().transform(31.2304, 121.4737);
        LatLng start = new LatLng(gps[0], gps[1]);
        LatLng end = new LatLng(31.24, 121.48);
        assertNear(end, added.get(0).getPosition());
        assertNear(new LatLng(31.235, 121.475), added.get(1).getPosition());
        assertNear(start, added.get(2).getPosition());
        // The line also runs newest to oldest and holds only the two points with sources 1 and 2.
        List<LatLng> line = overlays(history.getAmap(), Polyline.class).get(0).getPoints();
        assertEquals(2, line.size());
        assertNear(end, line.get(0));
        assertNear(start, line.get(1));
        // The oldest point, with source 1, is labelled GPS in its info window.
        assertEquals(history.getString(R.string.gps), text(history.getInfoWindow(added.get(2)), R.id.loc_from));

        history.findViewById(R.id.toolbar_right_img).performClick();
        Calendar day = Calendar.getInstance();
        // This picks the 1st of the month, or the 2nd when today is the 1st: a day in view that
        // has no points.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        CalendarDay other = CalendarDay.from(day);
        waitUntil(() -> dayView(history.findViewById(R.id.calendarView), other) != null);
        dayView(history.findViewById(R.id.calendarView), other).performClick();
        waitUntil(() -> toasted(R.string.nodate));
        // A day with no points toasts nodate and leaves the map without markers.
        assertTrue(overlays(history.getAmap(), Marker.class).isEmpty());
    }

    /** C5: a place searched ("no result", then found), a geofence added there with a radius, edited, deleted. */
    @Test
    @Config(shadows = ShadowInputtips.class, instrumentedPackages = "com.amap.api.services.help")
    public void geofences() throws Exception {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        DeviceLocInfoActivity info = openStatusPage();
        info.findViewById(R.id.savezonelayout).performClick();
        ActivityController<GeofenceListActivity> listScreen = started(info);
        GeofenceListActivity list = listScreen.get();
        // With no fences yet, the list shows the empty hint.
        waitUntil(() -> visible(list.findViewById(R.id.img_empty_hint)));

        list.findViewById(R.id.btn_addgeofence).performClick();
        GeofenceMapSetActivity map = next(list);
        // the phone's own fix: a failed one draws nothing; one coming after a tap moves the one marker
        int own = overlays(map.getAmap(), Marker.class).size();
        // A fix with a nonzero error code adds no marker.
        map.onLocationChanged(fix(12, 0, 0));
        assertEquals(own, overlays(map.getAmap(), Marker.class).size());
        map.onMapClick(new LatLng(31.23, 121.47));
        // A tap puts the fence marker at the tapped point.
        assertEquals(new LatLng(31.23, 121.47), overlays(map.getAmap(), Marker.class).get(0).getPosition());
        map.onLocationChanged(fix(0, 31.2304, 121.4737));
        // A good fix after the tap adds one marker.
        assertEquals(own + 1, overlays(map.getAmap(), Marker.class).size());
        map.findViewById(R.id.search_ll).performClick();
        GeofencePoiSerachActivity search = next(map);
        EditText keyword = search.findViewById(R.id.poiserach_keyWord);
        keyword.setText("Nowhere");
        // Typing alone sends the request, which ShadowInputtips caught. Inputtips lives outside
        // android, so @Config instruments its package for the shadow to apply.
        assertEquals("Nowhere", ShadowInputtips.keyword);
        // An empty tip list shows the no-result text.
        ShadowInputtips.listener.onGetInputtips(new ArrayList<>(), 1000);
        assertEquals(search.getString(R.string.no_serach_result), text(search, R.id.poiSearch_show_info));
        keyword.setText("People's Square");
        Tip tip = new Tip();
        tip.setName("People's Square");
        ShadowInputtips.listener.onGetInputtips(Collections.singletonList(tip), 1000);
        // Picking a tip starts a geocode search, which the test answers with the square's point.
        shadowOf((ListView) search.findViewById(R.id.listView1)).performItemClick(0);
        GeocodeAddress square = new GeocodeAddress();
        square.setLatLonPoint(new LatLonPoint(31.2317, 121.4726));
        search.onGeocodeSearched(new GeocodeResult(null, Collections.singletonList(square)), 1000);
        // The search's result goes back to the map screen, moving the marker there.
        result(map, search);
        // The reverse-geocode answer becomes the fence's addr.
        map.onRegeocodeSearched(address("People's Square, Huangpu"), 1000);
        ((SeekBar) map.findViewById(R.id.seekBar_radius)).setProgress(200);
        assertEquals(new LatLng(31.2317, 121.4726), overlays(map.getAmap(), Marker.class).get(0).getPosition());
        // Seek bar progress 200 gives a 300 m radius.
        assertEquals(300, overlays(map.getAmap(), Circle.class).get(0).getRadius(), 0);
        assertEquals(map.getString(R.string.georadius, 300), text(map, R.id.tv_radius));

        map.findViewById(R.id.btn_set_geofence).performClick();
        GeofenceEditActivity edit = next(map);
        name(edit, "Home");
        time(edit, R.id.rl_into_geo_time, 8, 0);
        time(edit, R.id.rl_out_geo_time, 17, 30);
        edit.findViewById(R.id.tv_sat).performClick();
        edit.findViewById(R.id.tv_sun).performClick();
        // With Saturday and Sunday tapped off, the days read as the weekday label.
        assertEquals(edit.getString(R.string.weekday), text(edit, R.id.avail_time));
        edit.findViewById(R.id.btn_ok).performClick();
        waitUntil(edit::isFinishing);
        // This is compared as one string, so key order and every value written as a string are
        // part of the check; days is 31 here.
        assertEquals("{\"alias\":\"Home\",\"addr\":\"People's Square, Huangpu\",\"days\":\"31\",\"in_ts\":\"800\",\"out_ts\":\"1730\","
                + "\"latitude\":\"31.2317\",\"longitude\":\"121.4726\",\"radius\":\"300\",\"safe_level\":\"6\"}", watch.geofences().get(0).toString());
        result(map, edit);
        assertTrue(map.isFinishing());

        // The list reloads on resume, so each change is checked after a pause and resume.
        listScreen.pause().resume();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() == 1 && "Home".equals(text(rows.getChildAt(0), R.id.textView1)));
        rows.getChildAt(0).performClick();
        GeofenceMapSetActivity shown = next(list);
        shown.onRegeocodeSearched(address("People's Square, Huangpu"), 1000);
        shown.findViewById(R.id.toolbar_right).performClick();
        shown.findViewById(R.id.btn_set_geofence).performClick();
        GeofenceEditActivity change = next(shown);
        name(change, "Park");
        time(change, R.id.rl_out_geo_time, 18, 0);
        change.findViewById(R.id.tv_sat).performClick();
        change.findViewById(R.id.btn_ok).performClick();
        waitUntil(change::isFinishing);
        // Tapping Saturday back on moves days from 31 to 63, a step of 32. The point, address and
        // radius carry over unchanged.
        assertEquals("{\"alias\":\"Park\",\"addr\":\"People's Square, Huangpu\",\"days\":\"63\",\"in_ts\":\"800\",\"out_ts\":\"1800\","
                + "\"latitude\":\"31.2317\",\"longitude\":\"121.4726\",\"radius\":\"300\",\"safe_level\":\"6\"}", watch.geofences().get(0).toString());
        result(shown, change);
        listScreen.pause().resume();
        waitUntil(() -> rows.getChildCount() == 1 && "Park".equals(text(rows.getChildAt(0), R.id.textView1)));

        rows.getChildAt(0).performLongClick();
        // A long press asks for a confirm; the confirm deletes the fence at the cloud too.
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        waitUntil(() -> visible(list.findViewById(R.id.img_empty_hint)));
        assertTrue(watch.geofences().isEmpty());
        assertTrue(toasted(R.string.del_suc));

        // a fence another phone adds, then takes away: the refreshed list follows
        HashMap<String, String> zone = new HashMap<>();
        // Every field is filled with "1"; only alias is read back.
        for (String key : new String[]{"alias", "addr", "days", "in_ts", "out_ts", "latitude", "longitude", "radius", "safe_level"}) {
            zone.put(key, "1");
        }
        // Action "0" adds a fence and the answer carries its id. Action "1" with that id takes it
        // away.
        zone.put("action", "0");
        zone.put("alias", "Shop");
        String id = new JSONObject(HttpUtils.newInstance(app).setSafeZone(PID, zone).getResp()).getString("id");
        listScreen.pause().resume();
        waitUntil(() -> rows.getChildCount() == 1 && "Shop".equals(text(rows.getChildAt(0), R.id.textView1)));
        zone.put("action", "1");
        zone.put("id", id);
        HttpUtils.newInstance(app).setSafeZone(PID, zone);
        listScreen.pause().resume();
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
    }

    /**
     * A phone fix for the map screen's onLocationChanged; the tests vary only its error code and
     * point.
     */
    private static AMapLocation fix(int errorCode, double lat, double lng) {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setErrorCode(errorCode);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        return fix;
    }

    /** C6: the watch's alerts listed with their times; one opened on the map. */
    @Test
    public void alertLogAndItsPointOnTheMap() throws Exception {
        watchAt(31.2304, 121.4737, 2, 30, 85);
        openMap();
        // The returned token reads this alert's point back from LocationHistory below.
        String left = watch.raiseAlert("leave", "Left Home", 31.231, 121.474);
        // The alerts are a second apart, so they get different times and a fixed order.
        Thread.sleep(1100);
        watch.raiseAlert("low_bat", "Battery low", 31.232, 121.475);
        deliverPushes();
        waitUntil(() -> visible(main.findViewById(R.id.rl_notification)));
        // The banner shows the latest alert's text.
        assertEquals(main.getString(R.string.remind_) + "Battery low", text(main, R.id.tv_notification));
        main.findViewById(R.id.img_close_notification).performClick();
        LogsActivity logs = next(main);
        ListView list = logs.findViewById(R.id.pinnedSectionListView);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Robolectric lays out no list rows until asked; populateItems builds them.
        shadowOf(list).populateItems();
        // Newest first, so the low-battery alert is row 0.
        assertEquals(logs.getString(R.string.low_bat_remind), text(list.getChildAt(0), R.id.logs_title));
        View leave = list.getChildAt(1);
        assertEquals(logs.getString(R.string.leave_remind), text(leave, R.id.logs_title));
        long time = new LocationHistory(app).queryLocBean(left, PID).getTimestamp();
        // The row's time is the alert point's timestamp in ConvertUtil's format.
        assertEquals(ConvertUtil.convertToTime(time), text(leave, R.id.logs_time));

        shadowOf(list).performItemClick(1);
        LogsMapActivity map = next(logs);
        map.onMapLoaded();
        double[] point = new GpsCorrect().transform(31.231, 121.474);
        // The alert's point is shown shifted by GpsCorrect.
        assertNear(new LatLng(point[0], point[1]), overlays(map.getAmap(), Marker.class).get(0).getPosition());
        assertEquals(20, overlays(map.getAmap(), Circle.class).get(0).getRadius(), 0);

        // edit: a checked row drawn anew (scrolled away and back) keeps its check, and delete takes it
        logs.findViewById(R.id.toolbar_right).performClick();
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.logs_cb)).setChecked(true);
        // Row 1 is drawn again with no view to reuse, and the delete still takes it, so the check
        // outlives the row view.
        list.getAdapter().getView(1, null, list);
        logs.findViewById(R.id.btn_del).performClick();
        assertEquals(1, list.getAdapter().getCount());
    }

    /** C7: the status page shows the last location, battery, work mode, sleep and time format. */
    @Test
    public void statusPage() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        // Wait until LocationUtils holds the watch's last location before opening the page.
        waitUntil(() -> LocationUtils.getInstance().getLastLocation(PID) != null);
        DeviceLocInfoActivity info = openStatusPage();
        double[] point = new GpsCorrect().transform(31.2304, 121.4737);
        assertEquals("85%", text(info, R.id.bat_tv_percentage));
        // Shown as the shifted latitude, then " ," and the shifted longitude.
        assertEquals(point[0] + " ," + point[1], text(info, R.id.lat_lng_info));
        // An accuracy of 30 from a source-1 report names GPS.
        assertEquals(info.getString(R.string.loc_accuracy_2, 30, info.getString(R.string.gps_loc)), text(info, R.id.loc_accuracy_info));
        info.onRegeocodeSearched(address("People's Square, Huangpu"), 1000);
        assertEquals("People's Square, Huangpu", text(info, R.id.last_loc_info));
        assertEquals(info.getString(R.string.dev_mode_interactive), text(info, R.id.dev_mode_tv));
        assertEquals(info.getString(R.string.sleeptime_default), text(info, R.id.dev_sleep_tv));
        assertEquals(info.getString(R.string.hour_24), text(info, R.id.dev_time_mode_tv));
    }

    /** C8: power-saving mode set, held at the cloud and in the watch's file, shown again after a fresh log-in. */
    @Test
    public void workMode() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        DeviceLocInfoActivity info = openStatusPage();
        info.findViewById(R.id.devstatesetlayout).performClick();
        // The popup's second item is power-saving.
        popupItem(R.id.tv_item_2);
        waitUntil(() -> info.getString(R.string.dev_mode_thrift).equals(text(info, R.id.dev_mode_tv)));
        // For the same choice, the watch's mode reads "0" while the cloud file's cmd_mode reads
        // "1".
        assertEquals("0", watch.setting("mode"));
        waitUntil(() -> deviceFileAtCloud().contains("\"cmd_mode\":\"1\""));
        // freshLogIn empties the local device table, so this value comes from the cloud.
        assertEquals(info.getString(R.string.dev_mode_thrift), text(freshLogIn(), R.id.dev_mode_tv));
    }

    /** C9: 12-hour format set, held at the cloud and in the watch's file, shown again after a fresh log-in; unpaid, nothing changes. */
    @Test
    public void timeFormat() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        DeviceLocInfoActivity info = openStatusPage();
        info.findViewById(R.id.devtimeformatlayout).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow unpaid = shadowOf(app).getLatestPopupWindow();
        popupItem(R.id.tv_item_2);
        // Unpaid, the choice toasts nomoney and the watch's "f" stays unset.
        waitUntil(() -> info.getString(R.string.nomoney).equals(lastToast()));
        assertEquals(null, watch.setting("f"));

        watch.setPaid(true);
        info.findViewById(R.id.devtimeformatlayout).performClick();
        // Wait for a new popup, not the one left from the unpaid try, so popupItem taps the right
        // one.
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != unpaid);
        popupItem(R.id.tv_item_2);
        waitUntil(() -> info.getString(R.string.hour_12).equals(text(info, R.id.dev_time_mode_tv)));
        assertEquals("12", watch.setting("f"));
        waitUntil(() -> deviceFileAtCloud().contains("\"timeFormat\":\"12\""));
        assertEquals(info.getString(R.string.hour_12), text(freshLogIn(), R.id.dev_time_mode_tv));
    }

    /** C10: a custom sleep schedule set, held at the cloud and in the watch's file, shown again after a fresh log-in; unpaid, nothing changes. */
    @Test
    public void sleepSchedule() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        DeviceLocInfoActivity info = openStatusPage();
        info.findViewById(R.id.devsleeplayout).performClick();
        SleepingModeActivity sleep = next(info);
        // the wake-up time's minute wheel alone keeps the time's hour
        sleep.findViewById(R.id.sleeping_custom).performClick();
        sleep.findViewById(R.id.sleeping_end).performClick();
        // Minute wheel value 2 shows 06:30 and leaves the hour at 6.
        scroll(sleep.findViewById(R.id.outtime_minute_picker), 2);
        assertEquals("06:30", text(sleep, R.id.tv_time_end));
        // The wake-up time stored below after this is 06:00:00.
        scroll(sleep.findViewById(R.id.outtime_minute_picker), 3);
        // Unpaid first, then paid. Each pass sets bedtime to 23:00 and confirms.
        for (boolean paid : new boolean[]{false, true}) {
            watch.setPaid(paid);
            sleep.findViewById(R.id.sleeping_custom).performClick();
            sleep.findViewById(R.id.sleeping_begin).performClick();
            // Hour wheel value 23 gives 23:00.
            scroll(sleep.findViewById(R.id.intime_hour_picker), 23);
            assertEquals("23:00", text(sleep, R.id.tv_time_begin));
            if (paid) {
                sleep.findViewById(R.id.sleeping_ok).performClick();
            } else {
                // the back key asks to save the change first
                sleep.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                sleep.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                assertFalse(sleep.isFinishing());
            }
            // The same confirm dialog follows both the OK button and the back key.
            click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
            // Paid, the page closes. Unpaid, it stays open and toasts sleeptime_set_fail.
            waitUntil(() -> paid ? sleep.isFinishing() : sleep.getString(R.string.sleeptime_set_fail).equals(lastToast()));
            assertEquals(paid ? "23:00:00" : null, watch.setting("in_ts"));
        }
        assertEquals("06:00:00", watch.setting("out_ts"));
        assertEquals("12600", watch.setting("up_freq"));
        waitUntil(() -> deviceFileAtCloud().contains("\"sleepTime\":\"2-23:00-2-06:00-"));
        DeviceLocInfoActivity again = freshLogIn();
        // A bedtime later than the wake-up time is shown with next_day before the wake-up time.
        assertEquals("23:00-" + again.getString(R.string.next_day) + "06:00", text(again, R.id.dev_sleep_tv));
    }

    /** C11: the call button dials the watch's SIM number. */
    @Test
    public void callTheWatch() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        View call = main.findViewById(R.id.call);
        waitUntil(() -> visible(call));
        call.performClick();
        // Confirm, grant and confirm again, as with the SMS in C2.
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        grantRequestedPermission();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());
    }

    /** The user grants the permission the app asked for; Android hands the answer back. */
    void grantRequestedPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The result is handed to main by hand; the results array has one entry.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    RealTimeTrackGoogleFragment map() {
        return (RealTimeTrackGoogleFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View dayView(View view, CalendarDay date) {
        // The calendar's own day cell is found by its class's simple name and its private date
        // field.
        if (view.getClass().getSimpleName().equals("DayView") && date.equals(field(view, "date"))) {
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

    /** Signed out from the drawer, in again on the login screen; no device cache on this phone (as on another). */
    DeviceLocInfoActivity freshLogIn() {
        main.findViewById(R.id.bottomlogout).performClick();
        waitUntil(main::isFinishing);
        // Emptying device_table makes the status page load from the cloud, as on a phone that
        // never held this watch.
        SQLiteDBHelper.getInstance(app).getWritableDatabase().delete("device_table", null, null);
        LoginActivity login = next(main);
        ((EditText) login.findViewById(R.id.tv_countrycode)).setText("");
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000008");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("pwd888");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        main = next(login);
        // Wait until the cloud's device list has filled in PID's DevID.
        waitUntil(() -> DevListUtil.getInstance().getDeviceMap().containsKey(PID)
                && DevListUtil.getInstance().getDeviceMap().get(PID).getDevID() != null);
        return openStatusPage();
    }

    /** The watch's settings file as the cloud holds it (read through the app's own sync call). */
    String deviceFileAtCloud() {
        CSSResult<Integer, byte[]> file = HttpUtils.newInstance(app).syncFromServer(PID, PID, null, 1);
        // A failed read gives "", so a waitUntil on contains() keeps polling instead of failing on
        // null.
        return file.getStatus() == 200 ? new String(file.getResp()) : "";
    }

    void popupItem(int id) {
        // Taps an item in the popup shown last.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** A user's scroll of the picker's wheel to a value, as NumberPicker reports it. */
    static void scroll(MyNumberPicker wheel, int value) {
        NumberPicker picker = (NumberPicker) wheel.getChildAt(0);
        int old = picker.getValue();
        // NumberPicker.setValue notifies no listener, so the change and the end of scrolling are
        // sent by hand, as a user's scroll would send them.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        // The scroll listener has no public getter, so it is read from the private field.
        LocTest.<NumberPicker.OnScrollListener>field(picker, "mOnScrollListener")
                .onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** AMap's input tips: the app's request is kept for the test to answer. */
    @Implements(Inputtips.class)
    public static class ShadowInputtips {
        /**
         * Static, so the test reaches what the app's instance captured. Each new Inputtips or
         * request overwrites them.
         */
        static Inputtips.InputtipsListener listener;
        static String keyword;

        @Implementation
        protected void __constructor__(Context context, Inputtips.InputtipsListener tipsListener) {
            listener = tipsListener;
        }

        @Implementation
        protected void requestInputtips(String word, String city) {
            keyword = word;
        }
    }

    /** The geofence's name, or its enter or leave time, typed into the row's dialog. */
    void name(GeofenceEditActivity edit, String name) {
        edit.findViewById(R.id.rl_geoName).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText(name);
        click(ShadowDialog.getLatestDialog(), R.id.btn_pos);
    }

    void time(GeofenceEditActivity edit, int row, int hour, int minute) {
        edit.findViewById(row).performClick();
        // TimePicker.setHour and setMinute need API 23 or later.
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        click(ShadowDialog.getLatestDialog(), R.id.btn_pos);
    }
}
