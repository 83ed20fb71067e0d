/*
 * A bound service that fetches device locations in the background. Bound clients get the service
 * itself through ElderLocBinder, set a listener, then either start a repeating fetch for a list of
 * device ids or schedule a single delayed fetch for one id. The main-thread handler does the
 * timing, and each fetch runs as a GetDevLocRunnable on one background thread that reports to the
 * shared listener. onDestroy clears the pending timers and stops the executor.
 */
package lt.ixmelia.theold.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lt.ixmelia.theold.asynctask.GetDevLocRunnable;
import lt.ixmelia.theold.interf.OnServiceLocationListener;

public class ElderLocService extends Service{

    /**
     * One worker thread, so fetches for several devices run one after another rather than in
     * parallel.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The service is created on the main thread, so this handler posts to the main looper.
     */
    Handler handler = new Handler();
    /**
     * 600000 ms is 10 minutes between list rounds.
     */
    private static final long GET_GPS_LOC_LOOP_TIME = 600000;
    private final IBinder mBinder = new ElderLocBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("yy","ElderLocService onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Interrupts a running fetch and drops queued ones.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * 用handler的postDelayed做拉取gps时间间隔的循环
     */
    private OnServiceLocationListener locListener;
    private String deviceid;
    //use the exector to run the runnable
    public void startGetLocFromPidList(final ArrayList<String> pidList) {
        if (pidList == null || pidList.isEmpty()) {
            return;
        }
        // This also cancels a pending single fetch from getGpsLoc, not only an earlier list loop.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pidList.size(); i++) {
                    executor.execute(new GetDevLocRunnable(ElderLocService.this, pidList.get(i), locListener));
                }
                // Reposts the same runnable, so the list repeats every 10 minutes until callbacks
                // are removed. The list object is captured, so later changes to it show up in the
                // next round.
                handler.postDelayed(this, GET_GPS_LOC_LOOP_TIME);
            }
        });
    }

    Runnable getGpsRunnable = new Runnable() {
        @Override
        public void run() {
            // deviceid is read when the timer fires, so if getGpsLoc is called twice before that,
            // the later id is used.
            executor.execute(new GetDevLocRunnable(ElderLocService.this, deviceid, locListener));
        }
    };

    /**
     * 延迟获取指定设备的位置
     *
     * @param devid     设备id
     * @param delayTime 延迟时间（毫秒）
     */
    public void getGpsLoc(String devid, long delayTime) {
        if (TextUtils.isEmpty(devid)) {
            return;
        }
        this.deviceid = devid;
        handler.postDelayed(getGpsRunnable, delayTime);
    }

    public void stopGetGpsLoc() {
        // Cancels only the pending single fetch; the repeating list loop keeps running.
        handler.removeCallbacks(getGpsRunnable);
    }

    public void setOnLocationListener(OnServiceLocationListener listener) {
        // The listener is handed to each job when the job is created, so set it before starting
        // fetches.
        this.locListener = listener;
    }

    public class ElderLocBinder extends Binder {
        public ElderLocService getService() {
            return ElderLocService.this;
        }
    }

}
