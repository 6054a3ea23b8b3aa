/*
 * Stand-in for the Weex SDK: a native component of a page. createView builds its host view and
 * updateProperties hands each property to setProperty, as the engine does for the page's props;
 * fireEvent reaches the instance's event listeners.
 */
package org.apache.weex.ui.component;

import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.Set;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.ui.action.BasicComponentData;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData data) {
        mInstance = instance;
        mParent = parent;
        mData = data;
    }

    protected abstract T initComponentHostView(Context context);

    public void createView() {
        mHost = initComponentHostView(getContext());
    }

    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            // The Weex SDK also calls the matching @WXComponentProp setter when setProperty
            // returns false, but this stub does not.
            setProperty(prop.getKey(), prop.getValue());
        }
    }

    /**
     * Handles no key at all, unlike the Weex base class, which takes common ones such as opacity.
     */
    protected boolean setProperty(String key, Object param) {
        return false;
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public String getRef() {
        return mData.mRef;
    }

    public Set<String> getEvents() {
        return mData.getEvents();
    }

    public void addEvent(String type) {
        mData.getEvents().add(type);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params, null);
    }

    public void bindData(WXComponent component) {
    }

    public void notifyAppearStateChange(String wxEventType, String direction) {
    }

    public void destroy() {
        mHost = null;
    }
}
