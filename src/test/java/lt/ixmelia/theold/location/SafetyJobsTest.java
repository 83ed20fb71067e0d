package lt.ixmelia.theold.location;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.DeviceLocInfoActivity;
import lt.ixmelia.theold.activity.LoginActivity;
import lt.ixmelia.theold.activity.LogsActivity;
import lt.ixmelia.theold.activity.LogsMapActivity;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.activity.SleepingModeActivity;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.db.LocationHistory;
import lt.ixmelia.theold.db.SQLiteDBHelper;
import lt.ixmelia.theold.netUtils.DevListUtil;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.GpsCorrect;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LocationUtils;
import lt.ixmelia.theold.utils.Utils;
import lt.ixmelia.theold.view.MyNumberPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SafetyJobsTest extends LocTest {

    /** C6: the watch's alerts listed with their times; one opened on the map. */
    @Test
    public void alertLogAndItsPointOnTheMap() throws Exception {
        watchAt(31.2304, 121.4737, 2, 30, 85);
        openMap();
        String left = watch.raiseAlert("leave", "Left Home", 31.2310, 121.4740);
        Thread.sleep(1100);
        watch.raiseAlert("low_bat", "Battery low", 31.2320, 121.4750);
        deliverPushes();
        waitUntil(() -> visible(main.findViewById(R.id.rl_notification)));
        assertEquals(main.getString(R.string.remind_) + "Battery low", text(main, R.id.tv_notification));
        main.findViewById(R.id.img_close_notification).performClick();
        LogsActivity logs = next(main);
        ListView list = logs.findViewById(R.id.pinnedSectionListView);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        LocBean where = new LocationHistory(app).queryLocBean(left, PID);
        View first = list.getChildAt(0);
        assertEquals(logs.getString(R.string.leave_remind), text(first, R.id.logs_title));
        assertEquals(ConvertUtil.convertToTime(where.getTimestamp()), text(first, R.id.logs_time));
        assertEquals(logs.getString(R.string.low_bat_remind), text(list.getChildAt(1), R.id.logs_title));

        shadowOf(list).performItemClick(0);
        LogsMapActivity map = next(logs);
        map.onMapLoaded();
        double[] point = new GpsCorrect().transform(31.2310, 121.4740);
        Marker marker = overlays(map.getAmap(), Marker.class).get(0);
        assertNear(new LatLng(point[0], point[1]), marker.getPosition());
        assertEquals(20, overlays(map.getAmap(), Circle.class).get(0).getRadius(), 0);
    }

    /** C7: the status page shows the last location, battery, work mode, sleep and time format. */
    @Test
    public void statusPage() {
        watchAt(31.2304, 121.4737, 1, 30, 85);
        openMap();
        waitUntil(() -> LocationUtils.getInstance().getLastLocation(PID) != null);
        DeviceLocInfoActivity info = openStatusPage();
        double[] point = new GpsCorrect().transform(31.2304, 121.4737);
        assertEquals("85%", text(info, R.id.bat_tv_percentage));
        assertEquals(info.getString(R.string.normal_use), text(info, R.id.bat_tv_info));
        assertEquals(point[0] + " ," + point[1], text(info, R.id.lat_lng_info));
        assertEquals(info.getString(R.string.loc_accuracy_2, 30, info.getString(R.string.gps_loc)), text(info, R.id.loc_accuracy_info));
        assertEquals(Utils.currentTimeformat(LocationUtils.getInstance().getLastLocation(PID).getTimestamp()), text(info, R.id.last_loc_tv_time));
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
        popupItem(R.id.tv_item_2);
        waitUntil(() -> info.getString(R.string.dev_mode_thrift).equals(text(info, R.id.dev_mode_tv)));
        assertEquals("0", watch.setting("mode"));
        waitUntil(() -> "1".equals(deviceFileAtCloud().optString("cmd_mode")));
        assertEquals(info.getString(R.string.dev_mode_thrift), text(freshLogIn(), R.id.dev_mode_tv));
    }

    /** C9: 12-hour format set (paid), held at the cloud and in the watch's file, shown again after a fresh log-in. */
    @Test
    public void timeFormat() {
        watchAt(31.2304, 121.4737, 1, 30, 85).setPaid(true);
        openMap();
        DeviceLocInfoActivity info = openStatusPage();
        info.findViewById(R.id.devtimeformatlayout).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        popupItem(R.id.tv_item_2);
        waitUntil(() -> info.getString(R.string.hour_12).equals(text(info, R.id.dev_time_mode_tv)));
        assertEquals("12", watch.setting("f"));
        waitUntil(() -> "12".equals(deviceFileAtCloud().optString("timeFormat")));
        assertEquals(info.getString(R.string.hour_12), text(freshLogIn(), R.id.dev_time_mode_tv));
    }

    /** C10: a custom sleep schedule set, held at the cloud and in the watch's file, shown again after a fresh log-in. */
    @Test
    public void sleepSchedule() {
        watchAt(31.2304, 121.4737, 1, 30, 85).setPaid(true);
        openMap();
        DeviceLocInfoActivity info = openStatusPage();
        info.findViewById(R.id.devsleeplayout).performClick();
        SleepingModeActivity sleep = next(info);
        sleep.findViewById(R.id.sleeping_custom).performClick();
        sleep.findViewById(R.id.sleeping_begin).performClick();
        scroll(sleep.findViewById(R.id.intime_hour_picker), 23);
        assertEquals("23:00", text(sleep, R.id.tv_time_begin));
        sleep.findViewById(R.id.sleeping_ok).performClick();
        click(waitForDialog(R.id.btn_pos), R.id.btn_pos);
        waitUntil(sleep::isFinishing);
        assertEquals("23:00:00", watch.setting("in_ts"));
        assertEquals("06:00:00", watch.setting("out_ts"));
        assertEquals("12600", watch.setting("up_freq"));
        waitUntil(() -> deviceFileAtCloud().optString("sleepTime").startsWith("2-23:00-2-06:00-"));
        DeviceLocInfoActivity again = freshLogIn();
        assertEquals("23:00-" + again.getString(R.string.next_day) + "06:00", text(again, R.id.dev_sleep_tv));
    }

    /** Signed out from the drawer and in again on the login screen, this phone's device cache gone (as on another phone). */
    DeviceLocInfoActivity freshLogIn() {
        main.findViewById(R.id.bottomlogout).performClick();
        waitUntil(main::isFinishing);
        SQLiteDBHelper.getInstance(app).getWritableDatabase().delete("device_table", null, null);
        LoginActivity login = next(main);
        ((EditText) login.findViewById(R.id.tv_countrycode)).setText("");
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000008");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("pwd888");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        main = next(login);
        waitUntil(() -> DevListUtil.getInstance().getDeviceMap().containsKey(PID)
                && DevListUtil.getInstance().getDeviceMap().get(PID).getDevID() != null);
        return openStatusPage();
    }

    /** The watch's settings file as the cloud now holds it (read back through the app's own sync call). */
    JSONObject deviceFileAtCloud() {
        CSSResult<Integer, byte[]> file = HttpUtils.newInstance(app).syncFromServer(PID, PID, null, 1);
        try {
            return file.getStatus() == 200 ? new JSONObject(new String(file.getResp())) : new JSONObject();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void popupItem(int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** A user's scroll of the picker's wheel to a value, as NumberPicker reports it. */
    static void scroll(MyNumberPicker wheel, int value) {
        NumberPicker picker = (NumberPicker) wheel.getChildAt(0);
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        LocTest.<NumberPicker.OnScrollListener>field(picker, NumberPicker.class, "mOnScrollListener")
                .onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
    }

}
