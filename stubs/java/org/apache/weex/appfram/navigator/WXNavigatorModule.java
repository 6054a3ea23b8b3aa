/*
 * Stand-in for the Weex SDK: the built-in navigator module; pop finishes the page's activity.
 */
package org.apache.weex.appfram.navigator;

import android.app.Activity;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {
    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).finish();
        }
        if (callback != null) {
            callback.invoke("WX_SUCCESS");
        }
    }
}
