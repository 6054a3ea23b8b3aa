/*
 * Stand-in for the Weex SDK: logging.
 */
package org.apache.weex.utils;

import android.util.Log;

public class WXLogUtils {
    private static final String TAG = "weex";

    /**
     * Logs always, unlike Weex's debug-level check.
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
