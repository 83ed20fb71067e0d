/*
 * Shows the locations recorded for the current id on one day on an AMap map, and lets the user
 * pick another day from a calendar. Searches run through HistoryUtils on a one-thread scheduled
 * executor. HistoryUtils posts results back through a main-thread Handler, which clears the map
 * and then either draws points and lines or shows a no-data toast; it also receives the
 * marker-to-location map. Info windows look a marker up in that map to show time, address,
 * accuracy and source of the fix. HistoryUtils is created only after the map loads, and the
 * calendar button stays hidden until then, so no date pick can start a search earlier.
 */
package lt.ixmelia.theold.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.historyUtils.HistoryMsgWhat;
import lt.ixmelia.theold.historyUtils.HistoryUtils;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.utils.Utils;

public class HistoryActivity extends MapActivity implements View.OnClickListener, OnDateSelectedListener {
    private static final String TAG = HistoryActivity.class.getSimpleName();

    /**
     * One thread, so searches run one after another, and a newer request cancels the pending one
     * through schedule.
     */
    private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);

    private String currentID;
    private MaterialCalendarView calendarView;
    private HistoryUtils historyUtils;
    private boolean calendarIsOpen;

    /**
     * Handle of the last scheduled search, kept so a new date can cancel it.
     */
    private ScheduledFuture<?> schedule;

    /**
     * Filled from MARKER_BEAN_MAP messages; a marker missing from it gets an info window with the
     * layout's defaults.
     */
    private Map<Marker, LocBean> markerMap = new HashMap<>();

    /**
     * Bound to the main looper, so results posted from the search thread touch views and the map
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HistoryMsgWhat.START_SEARCH:
                    showProgressDialog(R.string.waitting, true);
                    break;
                case HistoryMsgWhat.NULL_HISTORY_LOC:
                    dismissProgressDialog();
                    // Clears the previous drawing before the toast, so old points are not left
                    // under the new date.
                    getAmap().clear();
                    ToastUtil.show(HistoryActivity.this, R.string.nodate);
                    break;
                case HistoryMsgWhat.HAS_HISTORY_LOC:
                    dismissProgressDialog();
                    getAmap().clear();
                    // msg.obj is cast to a list of LocBean, and the flag true is passed on to
                    // drawPointAndLine.
                    List<LocBean> points = Utils.castList(msg.obj, LocBean.class);
                    historyUtils.drawPointAndLine(true, points);
                    break;
                case HistoryMsgWhat.MARKER_BEAN_MAP:
                    // Replaces rather than merges, so info windows resolve only markers from the
                    // latest drawing.
                    markerMap = Utils.castMap(msg.obj, Marker.class, LocBean.class);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        initToolBar();
        initView();


    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        // The calendar button and its label appear only now, because a date pick needs
        // historyUtils, which is created just below.
        getToolBarRightImg().setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_right_img_word).setVisibility(View.VISIBLE);
        currentID = BearApplication.getInstance().getCurrentId();

        historyUtils = new HistoryUtils(HistoryActivity.this, getAmap(), currentID, mHandler);

        // The first search is for today, formatted by ConvertUtil's history conversion.
        String currentDate = ConvertUtil.convertToHistory(System.currentTimeMillis());
        startShowDataPic(currentDate);


    }

    private void initView() {
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        initCalendar();

    }

    private void initCalendar() {
        Calendar c = Calendar.getInstance();
        calendarView.setSelectedDate(c.getTime());
        // Month 0 is January, so the first selectable day is January 1 of the current year.
        c.set(c.get(Calendar.YEAR), 0, 1);
        MaterialCalendarView.StateBuilder range = calendarView.state().edit().setMinimumDate(c.getTime());
        // Month 9 is October, so for current year Y the selectable range runs from Y-01-01 to
        // (Y+2)-10-31.
        c.set(c.get(Calendar.YEAR) + 2, 9, 31);
        range.setMaximumDate(c.getTime()).commit();

        // The calendar starts hidden; the toolbar icon toggles it through calendarIsOpen.
        hideCalendar();
    }

    private void hideCalendar() {
        calendarView.setVisibility(View.GONE);
        calendarIsOpen = false;
    }

    private void showCalendar() {
        calendarView.setVisibility(View.VISIBLE);
        calendarIsOpen = true;
    }

    private void initToolBar() {
        setToolBarLeft(0, this);
        setToolBarCenter(R.string.history);
        setToolbarRightImg(R.drawable.icon_calender, this);
        getToolBarRightImg().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.toolbar_right_img:
                if (calendarIsOpen) {
                    hideCalendar();
                } else {
                    showCalendar();
                }
                break;
        }
    }

    /**
     * marker click event
     *
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();

        LogUtils.e(TAG, "onMarkerClick:" + marker.getPosition());
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        int day = date.getDay();
        // Example: year Y, month index 2 and day 5 give month 3 and the string "Y-03-05"; the
        // padding keeps month and day at two digits.
        int month = date.getMonth() + 1; // calendar month is counted from 0
        String year = date.getYear() + "";
        String mDay = day < 10 ? "0" + day : day + "";
        String mMonth = month < 10 ? "0" + month : month + "";
        String searchDate = year + "-" + mMonth + "-" + mDay;

        // A pick closes the calendar so the map is visible when the results arrive.
        if (calendarIsOpen) {
            hideCalendar();
        }
        startShowDataPic(searchDate);

    }

    /**
     * start searching the data of the given date
     *
     * @param searchDate
     */
    private void startShowDataPic(final String searchDate) {
        Log.wtf("startShowDataPic", "searchDate = " + searchDate);
        // cancel(true) drops a search still waiting and interrupts one already running before the
        // new one is queued.
        if (schedule != null) {
            schedule.cancel(true);
        }
        // The search runs on the pool thread after a 100 microsecond delay, and HistoryUtils
        // reports back through mHandler.
        schedule = scheduledThreadPool.schedule(new Thread(() -> historyUtils.searchData(searchDate)), 1 * 100, TimeUnit.MICROSECONDS);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // getInfoWindow and getInfoContents build the same custom layout, so the window looks the
        // same whichever one the map uses.
        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        initInfoWindow(view, marker);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        initInfoWindow(view, marker);
        return view;
    }

    private void initInfoWindow(View view, Marker marker) {
        TextView locAddr = (TextView) view.findViewById(R.id.loc_addr);
        TextView locTime = (TextView) view.findViewById(R.id.loc_time);
        TextView locRange = (TextView) view.findViewById(R.id.loc_range);
        TextView locFrom = (TextView) view.findViewById(R.id.loc_from);
        ImageView locFromImg = (ImageView) view.findViewById(R.id.loc_from_img);
        LocBean locBean = markerMap.get(marker);
        LogUtils.e(TAG, "initInfoWindow:" + locBean);
        if (locBean != null) {
            locTime.setText(ConvertUtil.convertToT2(locBean.getTimestamp()));
            locAddr.setText(locBean.getAddr());
            // Fills the loc_accuracy format string with the fix's range.
            locRange.setText(String.format(getString(R.string.loc_accuracy), locBean.getRange()));
            // Source 1 is GPS, 2 Wi-Fi and 3 hybrid; any other value keeps the CDMA text and icon
            // set here.
            int fromRes = R.string.cdma;
            int fromImgRes = R.drawable.ic_from_cdma;
            switch (locBean.getFrom()) {
                case 1:
                    fromRes = R.string.gps;
                    fromImgRes = R.drawable.ic_from_gps;
                    break;
                case 2:
                    fromRes = R.string.wifi;
                    fromImgRes = R.drawable.ic_from_wifi;
                    break;
                case 3:
                    fromRes = R.string.hybird;
                    fromImgRes = R.drawable.ic_from_hybird;
                    break;
            }
            locFrom.setText(fromRes);
            locFromImg.setImageResource(fromImgRes);
        }

    }

}
