/*
 * Sends debug messages, and throwables as warnings, to the Android log under one fixed tag.
 */
package com.meltavex.utilities;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "meltavex";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void printStackTrace(Throwable e) {
        Log.w(TAG, e);
    }
}
