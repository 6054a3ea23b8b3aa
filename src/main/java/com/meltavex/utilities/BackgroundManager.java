/*
 * Tracks whether the app has gone to the background by listening to activity lifecycle callbacks.
 * A pause schedules mChangeToBackgroundRunnable after mDelay milliseconds, and a resume cancels it
 * and marks the app as foreground. Moving between activities (one pauses, the next resumes within
 * the delay) therefore never flips the state. Registered listeners are called only when the flag
 * actually changes.
 */
package com.meltavex.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public final class BackgroundManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BackgroundManager";

    public interface BackgroundListener {
        public void onBackgroundStateChanged();
    }

    private final ArrayList<BackgroundListener> mBackgroundListeners = new ArrayList<BackgroundListener>();
    /**
     * Bound to the Looper of the thread that builds this object, so construction needs a thread
     * with a Looper; the delayed runnable runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final long mDelay;
    private boolean mBackground;

    public BackgroundManager(long delay) {
        mDelay = delay;
    }

    public void registerBackgroundListener(BackgroundListener listener) {
        synchronized (mBackgroundListeners) {
            mBackgroundListeners.add(listener);
        }
    }

    public void unregisterBackgroundListener(BackgroundListener listener) {
        synchronized (mBackgroundListeners) {
            mBackgroundListeners.remove(listener);
        }
    }

    public boolean isBackground() {
        return mBackground;
    }

    private void setBackground(boolean background) {
        LogUtil.d("setBackground: " + background);
        final boolean old = mBackground;
        mBackground = background;

        // Only transitions notify: a second resume, or a background timeout while already in the
        // background, leaves listeners untouched.
        if (old != background) {
            LogUtil.d("setBackground: state changed");
            for (BackgroundListener listener : mBackgroundListeners) {
                listener.onBackgroundStateChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted: " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.d("onActivityResumed: " + activity);

        // Cancelling the pending runnable first keeps a pause followed by a resume within mDelay
        // from ever reporting background.
        mHandler.removeCallbacks(mChangeToBackgroundRunnable);
        setBackground(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.d("onActivityPaused: " + activity);

        // Example with mDelay 500: if no activity resumes within 500 ms of this pause, the
        // runnable sets background to true and listeners hear the change.
        mHandler.postDelayed(mChangeToBackgroundRunnable, mDelay);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.d("onActivitySaveInstanceState: " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.d("onActivityDestroyed: " + activity);
    }

    private final Runnable mChangeToBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            setBackground(true);
        }
    };
}
