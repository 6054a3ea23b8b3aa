/*
 * Stand-in for the Weex SDK: the component registry; newInstance creates the component that a
 * page names by its type.
 */
package org.apache.weex.ui.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

public class WXComponentFactory {
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        if (type == null || componentClass == null) {
            return false;
        }
        sComponents.put(type, componentClass);
        return true;
    }

    public static WXComponent newInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        Class<? extends WXComponent> componentClass = sComponents.get(data.mComponentType);
        if (componentClass == null) {
            // An unregistered type gives null here, whereas the Weex SDK treats it as its default
            // container type.
            return null;
        }
        try {
            return componentClass.getConstructor(WXSDKInstance.class, WXVContainer.class, boolean.class,
                    BasicComponentData.class).newInstance(instance, parent, false, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create component " + data.mComponentType, e);
        }
    }
}
