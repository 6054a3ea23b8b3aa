/*
 * Process-wide Application base. onCreate publishes the instance for get_instance, creates a
 * Handler and hands the context to ConfigManager. It then registers a BackgroundManager for
 * activity lifecycle events before starting BackgroudThread, and the engine is attached later
 * through set_platform_engine.
 */
package com.meltavex.base;

import android.app.Application;
import android.os.Handler;

import com.meltavex.app_config.utility.ConfigManager;
import com.meltavex.utilities.BackgroudThread;
import com.meltavex.utilities.BackgroundManager;

// application singleton
public abstract class PlatformApplication extends Application {
    private static final long BACKGROUND_DELAY_MS = 5000;
    private static PlatformApplication s_instance;
    private BackgroundManager mBackgroundManager;
    private Handler mHandler;
    private A_PlatformEngine m_platform_engine;

    /**
     * Null until onCreate has run.
     */
    public static PlatformApplication get_instance() {
        return s_instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        s_instance = this;
        // A Handler built without a Looper uses the current thread's Looper; onCreate runs on the
        // main thread, so this one posts to the UI thread.
        mHandler = new Handler();
        ConfigManager.get_instance().set_application_context(this);
        mBackgroundManager = new BackgroundManager(BACKGROUND_DELAY_MS);
        registerActivityLifecycleCallbacks(mBackgroundManager);
        BackgroudThread.GlobalInit();
    }

    public Handler getUIHandler() {
        return mHandler;
    }

    public abstract boolean is_in_release_mode();

    public BackgroundManager getBackgroundManager() {
        return mBackgroundManager;
    }

    public void set_platform_engine(A_PlatformEngine _engine) {
        m_platform_engine = _engine;
    }

    public A_PlatformEngine get_platform_engine() {
        return m_platform_engine;
    }
}
