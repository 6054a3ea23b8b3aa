/*
 * Holds the process-wide platform instance: GlobalInit replaces any earlier instance, then builds
 * a PlatformEngine and runs its do_init_data. get_instance returns null before the first
 * GlobalInit.
 */
package com.brirotix.platform;

import com.meltavex.base.PlatformApplication;

public class PlatformWrapper {
    private PlatformApplication m_application;

    private PlatformEngine m_platform_engine;

    public PlatformEngine get_platform_engine(){
        return m_platform_engine;
    }

    public AppDataRepository get_data_repository(){
        return m_platform_engine.get_data_repository();
    }

    private static PlatformWrapper sInstance;

    private PlatformWrapper(PlatformApplication application){
        m_application =application;
    }

    public static void GlobalInit(PlatformApplication application) {
        // sInstance is set before do_init, so code run during engine construction sees the wrapper
        // but get_platform_engine still returns null.
        sInstance = new PlatformWrapper(application);
        sInstance.do_init();
    }

    public static PlatformWrapper get_instance() {
        return sInstance;
    }

    private void do_init(){
        m_platform_engine = new PlatformEngine(m_application);
        m_platform_engine.do_init_data();
    }
}
