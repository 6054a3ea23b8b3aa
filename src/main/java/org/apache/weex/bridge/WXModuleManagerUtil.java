/*
 * Static pass-through that hands a module method call for an instance straight to
 * WXModuleManager.callModuleMethod.
 */
package org.apache.weex.bridge;

import com.alibaba.fastjson.JSONArray;

public class WXModuleManagerUtil {
    public static void callModuleMethod(String instanceId, String module, String method, JSONArray
            arguments) {
        WXModuleManager.callModuleMethod(instanceId, module, method, arguments);
    }
}
