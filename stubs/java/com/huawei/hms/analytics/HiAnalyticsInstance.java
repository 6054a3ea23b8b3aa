/*
 * Stand-in for Huawei HiAnalytics: the analytics instance of one application; it collects nothing.
 */
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalyticsInstance {
    private static HiAnalyticsInstance sInstance;
    private final Context mContext;

    private HiAnalyticsInstance(Context context) {
        mContext = context;
    }

    static synchronized HiAnalyticsInstance of(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new HiAnalyticsInstance(context);
        }
        return sInstance;
    }
}
