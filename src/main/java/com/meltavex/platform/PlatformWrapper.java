/*
 * A process-wide singleton holding the application and the platform engine; GlobalInit must be
 * called before get_instance or any accessor, which otherwise see null.
 */
package com.meltavex.platform;

import com.meltavex.base.PlatformApplication;

import org.apache.weex.WXEnvironment;

public class PlatformWrapper {

    private PlatformApplication m_application;

    public PlatformApplication getApplication() {
        return m_application;
    }

    private PlatformEngine m_platform_engine;

    public PlatformEngine get_platform_engine()
    {
        return m_platform_engine;
    }

    public AppDataRepository get_data_repository()
    {
        return m_platform_engine.get_data_repository();
    }

    private PlatformWrapper(PlatformApplication application)
    {
        m_application = application;
    }

    private static PlatformWrapper sInstance;

    public static void GlobalInit(PlatformApplication application)
    {
        WXEnvironment.sApplication = application;

        // sInstance is assigned before do_init because do_init reads sInstance and would fail if
        // it were still null.
        sInstance = new PlatformWrapper(application);
        sInstance.do_init();
    }

    public static PlatformWrapper get_instance() {
        return sInstance;
    }

    private void do_init()
    {
        m_platform_engine = new PlatformEngine(m_application);
        m_application.set_platform_engine(sInstance.m_platform_engine);
        // Data initialization runs only after the application holds the engine.
        m_platform_engine.do_init_data();
    }

}
