/*
 * Stand-in for the Weex SDK: the module registry and the bridge call from a page's JavaScript.
 * callModuleMethod finds the instance's module object and calls its @JSMethod method by
 * reflection; JSCallback arguments are passed through, other arguments are converted to the
 * parameter types, missing ones are null (or zero). A uiThread method called off the main thread
 * is posted to it.
 */
package org.apache.weex.bridge;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

public class WXModuleManager {
    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        if (name == null || moduleClass == null) {
            return false;
        }
        sModules.put(name, moduleClass);
        return true;
    }

    public static List<String> getModuleNames() {
        return new ArrayList<>(sModules.keySet());
    }

    public static WXModule createModule(String name, WXSDKInstance instance) {
        Class<? extends WXModule> moduleClass = sModules.get(name);
        if (moduleClass == null) {
            return null;
        }
        try {
            WXModule module = moduleClass.newInstance();
            module.mWXSDKInstance = instance;
            Method attached = WXModule.class.getDeclaredMethod("on_sdk_instance_attached");
            attached.setAccessible(true);
            attached.invoke(module);
            return module;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create module " + name, e);
        }
    }

    public static Object callModuleMethod(String instanceId, String moduleName, String methodName,
                                          JSONArray arguments) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null) {
            return null;
        }
        final WXModule module = instance.getModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        final Method method = findMethod(module.getClass(), methodName);
        Class<?>[] types = method.getParameterTypes();
        final Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = arguments != null && i < arguments.size() ? arguments.get(i) : null;
            // Only arguments that are already JSCallback objects reach a callback parameter; the
            // Weex SDK also turns a callback id string into a callback.
            if (arg instanceof JSCallback) {
                args[i] = arg;
            } else if (arg == null && types[i].isPrimitive()) {
                args[i] = types[i] == boolean.class ? Boolean.FALSE : TypeUtils.castToJavaBean(0, types[i]);
            } else {
                args[i] = TypeUtils.castToJavaBean(arg, types[i]);
            }
        }
        if (method.getAnnotation(JSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
            WXSDKManager.getInstance().postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invoke(module, method, args);
                }
            }, 0);
            return null;
        }
        return invoke(module, method, args);
    }

    private static Method findMethod(Class<?> moduleClass, String name) {
        for (Method method : moduleClass.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + name + " in " + moduleClass.getName());
    }

    private static Object invoke(WXModule module, Method method, Object[] args) {
        try {
            return method.invoke(module, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
