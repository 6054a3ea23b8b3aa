/*
 * Stand-in for the Weex SDK: the live instances, the adapters, the UI thread and event delivery.
 */
package org.apache.weex;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.weex.adapter.IWXHttpAdapter;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.URIAdapter;

public class WXSDKManager {
    private static final WXSDKManager sInstance = new WXSDKManager();

    private final Map<String, WXSDKInstance> mInstances = new ConcurrentHashMap<>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    IWXHttpAdapter mHttpAdapter;
    IWXImgLoaderAdapter mImgAdapter;
    URIAdapter mUriAdapter;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    /**
     * Gives null until an adapter is set, whereas Weex falls back to a default http adapter.
     */
    public IWXHttpAdapter getIWXHttpAdapter() {
        return mHttpAdapter;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return mImgAdapter;
    }

    /**
     * Gives null when unset, whereas Weex creates a DefaultUriAdapter.
     */
    public URIAdapter getURIAdapter() {
        return mUriAdapter;
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : mInstances.get(instanceId);
    }

    void addInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeInstance(WXSDKInstance instance) {
        mInstances.remove(instance.getInstanceId());
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        mUiHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * A component event, handed to the instance's event listeners; no JavaScript applies
     * domChanges.
     */
    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params,
                          Map<String, Object> domChanges) {
        WXSDKInstance instance = getSDKInstance(instanceId);
        if (instance != null) {
            instance.fireEvent(ref, type, params, domChanges);
        }
    }
}
