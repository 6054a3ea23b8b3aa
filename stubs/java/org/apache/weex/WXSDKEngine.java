/*
 * Stand-in for the Weex SDK: start-up and the registry of modules and components.
 */
package org.apache.weex;

import android.app.Application;

import org.apache.weex.adapter.DefaultUriAdapter;
import org.apache.weex.adapter.DefaultWXHttpAdapter;
import org.apache.weex.appfram.navigator.WXNavigatorModule;
import org.apache.weex.bridge.WXModuleManager;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentFactory;

public class WXSDKEngine {

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager manager = WXSDKManager.getInstance();
        manager.mHttpAdapter = config.httpAdapter != null ? config.httpAdapter : new DefaultWXHttpAdapter();
        manager.mImgAdapter = config.imgAdapter;
        manager.mUriAdapter = config.uriAdapter != null ? config.uriAdapter : new DefaultUriAdapter();
        // Only the navigator module is registered in this stub, whereas the SDK's initialize also
        // registers its built-in modules and components.
        registerModule("navigator", WXNavigatorModule.class);
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        return WXModuleManager.registerModule(name, moduleClass);
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        return WXComponentFactory.registerComponent(type, componentClass);
    }
}
