/*
 * Stands for one rendered Weex page in tests: the constructor sets up a WXHomePageActivity, waits
 * for its entry on the NavigatorManager page stack, takes the instance id from the top entry and
 * records every event fired on that instance. call then invokes a module method on that instance,
 * as JavaScript would.
 */
package com.meltavex.weex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.weex.commons.util.NavigatorManager;
import com.solrimex.shine.WXHomePageActivity;

import org.apache.weex.WXSDKManager;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.WXModuleManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A Weex page whose bundle has rendered (its modules attached), and the JavaScript side of it. */
public class WeexPage {
    public final ActivityController<WXHomePageActivity> controller;
    public final String id;
    public final List<String> events = new ArrayList<>();

    public WeexPage() throws InterruptedException {
        int before = NavigatorManager.peekPageStack().size();
        controller = Robolectric.buildActivity(WXHomePageActivity.class).setup();
        // The page registers asynchronously, so the loop sleeps and runs main-looper tasks until
        // the stack size changes, giving up after 100 tries of 20 ms; the id then comes from
        // whatever entry is on top.
        for (int i = 0; i < 100 && NavigatorManager.peekPageStack().size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        id = NavigatorManager.topPageStack().get_m_instance_id();
        WXSDKManager.getInstance().getSDKInstance(id).addEventListener((ref, type, params) -> events.add(type + params));
    }

    public Object call(String module, String method, Object... args) {
        // The arguments go as a JSONArray; the result is the method's return value, and callback
        // answers arrive through a Callback placed among the arguments.
        return WXModuleManager.callModuleMethod(id, module, method, new JSONArray(Arrays.asList(args)));
    }

    /** A JavaScript callback that keeps what it was given. */
    public static class Callback implements JSCallback {
        public Object data;

        public void invoke(Object data) {
            this.data = data;
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }
}
