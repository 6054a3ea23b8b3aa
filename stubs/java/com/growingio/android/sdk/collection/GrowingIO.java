/*
 * Stand-in for the GrowingIO analytics SDK (not served here): keeps the page variables each page
 * sets, merged per activity, where a run can read them; nothing leaves the device.
 */
package com.growingio.android.sdk.collection;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class GrowingIO {
    private static final GrowingIO sInstance = new GrowingIO();
    private final Map<Activity, JSONObject> mPageVariables = new WeakHashMap<>();

    public static GrowingIO getInstance() {
        return sInstance;
    }

    public synchronized GrowingIO setPageVariable(Activity activity, JSONObject variables) {
        JSONObject page = mPageVariables.get(activity);
        if (page == null) {
            page = new JSONObject();
            mPageVariables.put(activity, page);
        }
        try {
            for (Iterator<String> keys = variables.keys(); keys.hasNext(); ) {
                String key = keys.next();
                page.put(key, variables.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public synchronized JSONObject getPageVariable(Activity activity) {
        return mPageVariables.get(activity);
    }
}
