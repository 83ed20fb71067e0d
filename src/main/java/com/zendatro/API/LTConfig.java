/*
 * Holds mutable static server addresses and server-selection constants, and reads a string value
 * from the application's manifest meta-data.
 */
package com.zendatro.API;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class LTConfig {

    public static String HOST = "203.0.113.10:8000";
    public static String DOWNHOST = "203.0.113.10:8004";
    public static String GET_TOKEN_HOST = "203.0.113.10:8002";
    public static String PAYMENT_HOST = "http://203.0.113.10:8009";
    public static String SERVER_DOMAIN = "203.0.113.10";
    public static String SETVER_IP_ADDR = "203.0.113.10";

    private static final int SERVER_5BANDS = 0;
    private static final int SERVER_218 = 1;
    private static final int SERVER_CDHR = 2;
    private static final int SERVER_ALIYUN = 3;
    private static final int SERVER_TK_GEN = 0;
    private static final int SERVER_TK_SHANXI = 1;

    /**
     * The token group reuses the numbers 0 and 1 of the host group, so a value is only meaningful
     * together with its own group.
     */
    private static int SERVER_TK = SERVER_TK_GEN;
    private static int SERVER_HOST = SERVER_ALIYUN;

    public static String TK = "gen_tk";

    /**
     * Returns null for a null context or empty key, missing package or meta-data, an absent key,
     * or a value that is not a string, since Bundle.getString gives null for an integer entry.
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // GET_META_DATA is required here; without it the returned metaData is null and
                // every lookup yields null.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }

            }
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }

}
