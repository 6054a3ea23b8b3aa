/*
 * Lets Weex JavaScript set GrowingIO page variables from a JSON string on the hosting activity,
 * then answers through the callback with a status object.
 */
package com.meltavex.weex;

import android.app.Activity;

import com.growingio.android.sdk.collection.GrowingIO;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowingIOCollectModule extends WXModule {
    @JSMethod(uiThread = false)
    public void set_page_variable(String json_string, JSCallback jsCallback) {
        // Stays 0 on success and becomes -1 only when a JSONException is thrown.
        int status = 0;
        JSONObject result = new JSONObject();
        try {
            JSONObject js = new JSONObject(json_string);
            // The instance context must be an Activity; any other context makes this cast throw.
            GrowingIO.getInstance().setPageVariable((Activity) mWXSDKInstance.getContext(), js);
        } catch (JSONException e) {
            e.printStackTrace();
            status = -1;
        }
        try {
            result.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs once per call, even after a parse failure, so JS always gets an answer such as
        // {"status":-1}.
        jsCallback.invoke(result.toString());
    }
}
