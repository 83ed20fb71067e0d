package lt.ixmelia.theold.utils;

import android.util.Log;

/**
 * App日志, 同 com.zendatro.API.CSSLog
 */
public class LogUtils {

    /**
     * Used only by e(String).
     */
    private static final String DEFAULT_TAG = "ElderCare";

    /**
     * Setting this to false silences every method here. It is public and can be changed at run
     * time.
     */
    public static boolean DEBUG = true;

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(DEFAULT_TAG, msg);
        }
    }

    public static void e(String TAG, String s) {
        if (DEBUG) {
            Log.e(TAG, s);
        }
    }

    public static void w(String TAG, String s) {
        if (DEBUG) {
            Log.w(TAG, s);
        }
    }

    public static void d(String TAG, String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

    public static void wtf(String TAG, String s) {
        if (DEBUG) {
            Log.wtf(TAG, s);
        }
    }
}
