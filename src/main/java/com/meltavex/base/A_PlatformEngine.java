/*
 * Base class for the native engine. Construction registers the engine for foreground and
 * background changes, loads the native library named by the subclass, then calls
 * on_native_start_run. Later, do_platform_initialized marks the platform ready and starts data
 * sync on the background thread, while do_wait_platform_initialized blocks callers until that mark
 * is set. The subclass has to assign m_data_repository before do_init_data or the sync runs.
 */
package com.meltavex.base;

import com.meltavex.utilities.BackgroudThread;
import com.meltavex.utilities.BackgroundManager;
import com.meltavex.utilities.NativeCodeLockObject;
import com.meltavex.utilities.ProcessUtil;

public abstract class A_PlatformEngine implements BackgroundManager.BackgroundListener {

    private PlatformApplication m_application;
    /**
     * Volatile so the polling loop in do_wait_platform_initialized sees a write made by another
     * thread.
     */
    volatile int m_platform_initialied = 0;
    protected AppDataRepositoryBase m_data_repository;

    public A_PlatformEngine(PlatformApplication app) {
        m_application = app;
        m_application.getBackgroundManager().registerBackgroundListener(this); // register in hou tai change
        // This runs inside the superclass constructor, so subclass overrides called from here see
        // subclass fields not yet initialized.
        start_run();
    }

    private void do_load_module() {
        InnerModuleClass.onLoaded(this);
        on_native_start_run();
    }

    public AppDataRepositoryBase get_data_repository_base() {
        return m_data_repository;
    }

    private void start_run() {
        do_load_module();
    }

    static class InnerModuleClass {
        static void onLoaded(A_PlatformEngine engine) {
            NativeCodeLockObject.initNativeLockObject();
            ProcessUtil.getProcessName();
            loadLibrary(engine);
        }

        private static void loadLibrary(A_PlatformEngine engine) {
            System.loadLibrary(engine.get_native_libname());
        }
    }

    public abstract String get_native_libname();

    protected abstract void on_native_start_run();


    public abstract String get_app_version();

    public void do_init_data() {
        m_data_repository.do_init_native_data();
    }

    protected void do_platform_initialized() {
        m_platform_initialied = 1; // 1 initialization complete
        BackgroudThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                m_data_repository.start_sync_datas();
            }
        });
    }

    /**
     * Polls every 10 ms until the flag is 1 and ignores interrupts; because the method is
     * synchronized, concurrent waiters queue on the engine's lock.
     */
    public synchronized void do_wait_platform_initialized() {
        if (m_platform_initialied == 1) {
            return;
        }

        while (m_platform_initialied != 1) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // nothing to do
            }
        }
    }


    public PlatformApplication get_application() {
        return m_application;
    }

    @Override
    public void onBackgroundStateChanged() {
        if (m_application.getBackgroundManager().isBackground()) {
            onPause();
        } else {
            onResume();
        }
    }

    void onResume() {
    }

    void onPause() {
    }
}
