package lt.ixmelia.theold.location;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.DeviceLocInfoActivity;
import lt.ixmelia.theold.activity.GeofenceEditActivity;
import lt.ixmelia.theold.activity.GeofenceListActivity;
import lt.ixmelia.theold.activity.GeofenceMapSetActivity;
import lt.ixmelia.theold.activity.GeofencePoiSerachActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5. AMap's place search answers from its own servers (out of reach): the test plays those answers. */
@Config(shadows = GeofenceJobsTest.ShadowInputtips.class, instrumentedPackages = "com.amap.api.services.help")
public class GeofenceJobsTest extends LocTest {

    /** AMap's input tips: the app's request is kept and the test answers it as AMap's servers would. */
    @Implements(Inputtips.class)
    public static class ShadowInputtips {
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

    /** C5: a place searched ("no result", then found), a geofence added there with a radius, edited, deleted. */
    @Test
    public void geofences() throws Exception {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        DeviceLocInfoActivity info = openStatusPage();
        info.findViewById(R.id.savezonelayout).performClick();
        ActivityController<GeofenceListActivity> listScreen = started(info);
        GeofenceListActivity list = listScreen.get();
        waitUntil(() -> visible(list.findViewById(R.id.img_empty_hint)));

        list.findViewById(R.id.btn_addgeofence).performClick();
        GeofenceMapSetActivity map = next(list);
        map.onMapClick(new LatLng(31.2300, 121.4700));
        assertEquals(new LatLng(31.23, 121.47), overlays(map.getAmap(), Marker.class).get(0).getPosition());
        map.findViewById(R.id.search_ll).performClick();
        GeofencePoiSerachActivity search = next(map);
        EditText keyword = search.findViewById(R.id.poiserach_keyWord);
        keyword.setText("Nowhere");
        assertEquals("Nowhere", ShadowInputtips.keyword);
        ShadowInputtips.listener.onGetInputtips(new ArrayList<>(), 1000);
        assertEquals(search.getString(R.string.no_serach_result), text(search, R.id.poiSearch_show_info));
        keyword.setText("People's Square");
        Tip tip = new Tip();
        tip.setName("People's Square");
        tip.setDistrict("Huangpu");
        tip.setAdcode("310101");
        ShadowInputtips.listener.onGetInputtips(Collections.singletonList(tip), 1000);
        ListView tips = search.findViewById(R.id.listView1);
        shadowOf(tips).populateItems();
        shadowOf(tips).performItemClick(0);
        GeocodeAddress square = new GeocodeAddress();
        square.setLatLonPoint(new LatLonPoint(31.2317, 121.4726));
        search.onGeocodeSearched(new GeocodeResult(null, Collections.singletonList(square)), 1000);
        assertTrue(search.isFinishing());
        result(map, search);
        map.onRegeocodeSearched(address("People's Square, Huangpu"), 1000);
        ((SeekBar) map.findViewById(R.id.seekBar_radius)).setProgress(200);
        assertEquals(new LatLng(31.2317, 121.4726), overlays(map.getAmap(), Marker.class).get(0).getPosition());
        assertEquals(300, overlays(map.getAmap(), Circle.class).get(0).getRadius(), 0);
        assertEquals(map.getString(R.string.georadius, 300), text(map, R.id.tv_radius));

        map.findViewById(R.id.btn_set_geofence).performClick();
        GeofenceEditActivity edit = next(map);
        name(edit, "Home");
        time(edit, R.id.rl_into_geo_time, 8, 0);
        time(edit, R.id.rl_out_geo_time, 17, 30);
        edit.findViewById(R.id.tv_sat).performClick();
        edit.findViewById(R.id.tv_sun).performClick();
        assertEquals(edit.getString(R.string.weekday), text(edit, R.id.avail_time));
        edit.findViewById(R.id.btn_ok).performClick();
        waitUntil(edit::isFinishing);
        JSONObject zone = watch.geofences().get(0);
        assertEquals("Home", zone.getString("alias"));
        assertEquals("People's Square, Huangpu", zone.getString("addr"));
        assertEquals(31.2317, zone.getDouble("latitude"), 0);
        assertEquals(300, zone.getInt("radius"));
        assertEquals(800, zone.getInt("in_ts"));
        assertEquals(1730, zone.getInt("out_ts"));
        assertEquals(31, zone.getInt("days"));
        result(map, edit);
        assertTrue(map.isFinishing());

        listScreen.pause().resume();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() == 1 && "Home".equals(text(rows.getChildAt(0), R.id.textView1)));
        rows.getChildAt(0).performClick();
        GeofenceMapSetActivity shown = next(list);
        shown.onRegeocodeSearched(address("People's Square, Huangpu"), 1000);
        shown.findViewById(R.id.toolbar_right).performClick();
        shown.findViewById(R.id.btn_set_geofence).performClick();
        GeofenceEditActivity change = next(shown);
        assertEquals("08:00", text(change, R.id.into_time));
        name(change, "Park");
        time(change, R.id.rl_out_geo_time, 18, 0);
        change.findViewById(R.id.tv_sat).performClick();
        change.findViewById(R.id.btn_ok).performClick();
        waitUntil(change::isFinishing);
        zone = watch.geofences().get(0);
        assertEquals("Park", zone.getString("alias"));
        assertEquals(1800, zone.getInt("out_ts"));
        assertEquals(63, zone.getInt("days"));
        result(shown, change);
        listScreen.pause().resume();
        waitUntil(() -> rows.getChildCount() == 1 && "Park".equals(text(rows.getChildAt(0), R.id.textView1)));

        rows.getChildAt(0).performLongClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        waitUntil(() -> visible(list.findViewById(R.id.img_empty_hint)));
        assertTrue(watch.geofences().isEmpty());
        assertTrue(toasted(R.string.del_suc));
    }

    static void name(GeofenceEditActivity edit, String name) {
        edit.findViewById(R.id.rl_geoName).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
    }

    static void time(GeofenceEditActivity edit, int row, int hour, int minute) {
        edit.findViewById(row).performClick();
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
    }
}
