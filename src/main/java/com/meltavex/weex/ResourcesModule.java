/*
 * Exposes four synchronous script methods. Each waits on the shared data repository, then returns
 * the string it gives for a fixed action key with an empty argument.
 */
package com.meltavex.weex;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

public class ResourcesModule extends WXModule {

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    /**
     * uiThread = false lets the method block while waiting and return its value directly to the
     * calling script.
     */
    @JSMethod(uiThread = false)
    public String get_current_version_data() {
        AppModuleData.get_instance().get_data_repository().waitPlatformInitialize();
        // The action name selects which data the repository returns; the argument is always empty.
        return AppModuleData.get_instance().get_data_repository().do_sync_get_data("action_get_current_version_data", "");
    }

    @JSMethod(uiThread = false)
    public String get_new_version_data() {
        AppModuleData.get_instance().get_data_repository().waitPlatformInitialize();
        return AppModuleData.get_instance().get_data_repository().do_sync_get_data("action_get_new_version_data", "");
    }

    @JSMethod(uiThread = false)
    public String get_version_related_info() {
        AppModuleData.get_instance().get_data_repository().waitPlatformInitialize();
        return AppModuleData.get_instance().get_data_repository().do_sync_get_data("action_get_version_related_info", "");
    }

    @JSMethod(uiThread = false)
    public String get_debug_data() {
        AppModuleData.get_instance().get_data_repository().waitPlatformInitialize();
        return AppModuleData.get_instance().get_data_repository().do_sync_get_data("action_get_debug_data", "");
    }

}
