/*
 * Stand-in for Huawei HiAnalytics (not served here): hands out the app's analytics instance.
 */
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    public static HiAnalyticsInstance getInstance(Context context) {
        return HiAnalyticsInstance.of(context.getApplicationContext());
    }
}
