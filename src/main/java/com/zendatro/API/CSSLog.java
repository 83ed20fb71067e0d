/*
 * Forwards log calls to android.util.Log only while the public static DEBUG flag is true, which it
 * is by default and any caller may change at runtime.
 */
package com.zendatro.API;

import android.util.Log;

public class CSSLog {
    public static boolean DEBUG=true;
    /**
     * Logs at the same wtf level as the wtf method below.
     */
    public static void showLog(String TAG,String s) {
        if (DEBUG) {
            Log.wtf(TAG,s);
        }
    }

    public static void e(String TAG,String s) {
        if (DEBUG) {
            Log.e(TAG,s);
        }
    }

    public static void w(String TAG,String s) {
        if (DEBUG) {
            Log.w(TAG,s);
        }
    }

    public static void d(String TAG,String s) {
        if (DEBUG) {
            Log.d(TAG,s);
        }
    }

    public static void i(String TAG,String s) {
        if (DEBUG) {
            Log.i(TAG,s);
        }
    }

    public static void wtf(String TAG,String s) {
        if (DEBUG) {
            Log.wtf(TAG,s);
        }
    }
}
