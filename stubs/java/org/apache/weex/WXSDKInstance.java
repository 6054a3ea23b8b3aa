/*
 * Stand-in for the Weex SDK: one page. renderByUrl fetches the bundle through the registered
 * IWXHttpAdapter and hands an empty RenderContainer to the render listener; no JavaScript runs.
 * The instance owns its module objects and forwards its activity's life cycle, results and
 * permission results to them. Global and component events go to the event listeners that a run
 * adds.
 */
package org.apache.weex;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.weex.adapter.IWXHttpAdapter;
import org.apache.weex.bridge.WXModuleManager;
import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;

public class WXSDKInstance {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    public interface OnEventListener {
        /** ref is null for a global event. */
        void onEvent(String ref, String type, Map<String, Object> params);
    }

    private final String mInstanceId = String.valueOf(sNextId.getAndIncrement());
    private final Context mContext;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<OnEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        WXSDKManager.getInstance().addInstance(this);
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public Context getContext() {
        return mContext;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public boolean isDestroy() {
        return mDestroyed;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void addEventListener(OnEventListener listener) {
        mEventListeners.add(listener);
    }

    /**
     * pageName, options, jsonInitData and flag are ignored in this stub, while the SDK's instance
     * hands the options and init data to the JavaScript framework and renders with the given
     * strategy.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options,
                            String jsonInitData, WXRenderStrategy flag) {
        mBundleUrl = url;
        WXRequest request = new WXRequest();
        request.url = url;
        request.method = "GET";
        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpFinish(final WXResponse response) {
                WXSDKManager.getInstance().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBundleLoaded(response);
                    }
                }, 0);
            }
        });
    }

    private void onBundleLoaded(WXResponse response) {
        if (mDestroyed || mRenderListener == null) {
            return;
        }
        if (!"200".equals(response.statusCode) || response.originalData == null) {
            mRenderListener.onException(this, "wx_network_error",
                    response.errorMsg == null ? "bundle not loaded: " + mBundleUrl : response.errorMsg);
            return;
        }
        for (String name : WXModuleManager.getModuleNames()) {
            getModule(name);
        }
        // the page's root view, left empty since no JavaScript builds it
        RenderContainer container = new RenderContainer(mContext);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(new FrameLayout(mContext), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRenderListener.onViewCreated(this, container);
        // Both sizes are 0 here, because the container has not been measured or laid out yet when
        // it is reported; the SDK reports the size of the rendered page.
        mRenderListener.onRenderSuccess(this, container.getWidth(), container.getHeight());
    }

    /** The instance's object of a registered module, created and attached on first use. */
    public synchronized WXModule getModule(String name) {
        WXModule module = mModules.get(name);
        if (module == null && !mDestroyed) {
            module = WXModuleManager.createModule(name, this);
            if (module != null) {
                mModules.put(name, module);
            }
        }
        return module;
    }

    private synchronized List<WXModule> modules() {
        return new ArrayList<>(mModules.values());
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        fireEvent(null, eventName, params, null);
    }

    void fireEvent(String ref, String type, Map<String, Object> params, Map<String, Object> domChanges) {
        for (OnEventListener listener : mEventListeners) {
            listener.onEvent(ref, type, params);
        }
    }

    public void onActivityCreate() {
        for (WXModule module : modules()) {
            module.onActivityCreate();
        }
    }

    public void onActivityStart() {
        for (WXModule module : modules()) {
            module.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (WXModule module : modules()) {
            module.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule module : modules()) {
            module.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXModule module : modules()) {
            module.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : modules()) {
            module.onActivityDestroy();
        }
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : modules()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public synchronized void destroy() {
        mDestroyed = true;
        mModules.clear();
        mRenderListener = null;
        WXSDKManager.getInstance().removeInstance(this);
    }
}
