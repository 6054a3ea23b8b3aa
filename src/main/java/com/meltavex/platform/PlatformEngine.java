/*
 * A concrete platform engine that creates the app data repository, publishes it to AppModuleData,
 * and starts native code with the application. Its static methods reach the engine through the
 * PlatformWrapper singleton, so PlatformWrapper.GlobalInit must have run before they are called.
 */
package com.meltavex.platform;

import android.app.Application;

import com.meltavex.base.A_PlatformEngine;
import com.meltavex.base.PlatformApplication;
import com.meltavex.utilities.PlatformUtil;
import com.meltavex.weex.AppModuleData;

public class PlatformEngine extends A_PlatformEngine {

    public PlatformEngine(PlatformApplication app)
    {
        super(app);
        m_data_repository = new AppDataRepository(this);
        AppModuleData.get_instance().set_data_respository(m_data_repository);
    }

    public AppDataRepository get_data_repository()
    {
        // The cast holds because the constructor stores an AppDataRepository in m_data_repository.
        return (AppDataRepository) m_data_repository;
    }

    @Override
    public String get_app_version()
    {
        return PlatformUtil.getAppVersionName();
    }

    @Override
    protected void on_native_start_run()
    {
        native_start_run(get_application());
    }

    private native void native_start_run(Application app);
    private native void native_stop_run();
    private native int native_is_can_stop();
    /**
     * Library name reported to the base class.
     */
    @Override
    public String get_native_libname() { return "native-lib";}

    // native notify:
    public static synchronized void wait_platform_initialized()
    {
        // Static and synchronized on the class, so concurrent callers enter the engine's wait one
        // at a time.
        PlatformWrapper.get_instance().get_platform_engine().do_wait_platform_initialized();
    }
    private static void on_platform_initialized()
    {
        PlatformWrapper.get_instance().get_platform_engine().do_platform_initialized();
    }
}
