/*
 * Stand-in for Google Analytics (play-services-analytics, not served here): hits that trackers send
 * wait locally until dispatchLocalHits, which moves them to the dispatched list a run can read.
 * Nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final List<Map<String, String>> mLocalHits = new ArrayList<>();
    private final List<Map<String, String>> mDispatchedHits = new ArrayList<>();

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new GoogleAnalytics(app);
        }
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    synchronized void queue(Map<String, String> hit) {
        mLocalHits.add(hit);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : mLocalHits) {
            Log.i("GoogleAnalytics", "hit " + hit);
        }
        mDispatchedHits.addAll(mLocalHits);
        mLocalHits.clear();
    }

    public synchronized List<Map<String, String>> getDispatchedHits() {
        return new ArrayList<>(mDispatchedHits);
    }
}
