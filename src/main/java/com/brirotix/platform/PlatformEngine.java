/*
 * Concrete platform engine: its constructor creates an AppDataRepository bound to itself, and it
 * supplies the native library name and app version. The static methods reach the engine through
 * the PlatformWrapper singleton, so they need GlobalInit to have finished creating the engine.
 */
package com.brirotix.platform;

import android.app.Application;

import com.meltavex.base.A_PlatformEngine;
import com.meltavex.base.PlatformApplication;

public class PlatformEngine extends A_PlatformEngine {
    public PlatformEngine(PlatformApplication application) {
        super(application);

        m_data_repository = new AppDataRepository(this);
    }

    public AppDataRepository get_data_repository(){
        // The constructor stores an AppDataRepository in this field, so the cast holds for that
        // value.
        return (AppDataRepository) m_data_repository;
    }

    @Override
    public String get_native_libname(){
        return "passport-lib";
    }

    @Override
    public String get_app_version(){
        return "1.0.21";
    }

    @Override
    protected void on_native_start_run() {
        native_start_run(get_application());
    }

    public static synchronized void wait_platform_initialized() {
        PlatformWrapper.get_instance().get_platform_engine().do_wait_platform_initialized();
    }

    private static void on_platform_initialized() {
        PlatformWrapper.get_instance().get_platform_engine().do_platform_initialized();
    }

    private native void native_start_run(Application app);
    private native void native_stop_run();
    private native int native_is_can_stop();
}
