package com.meltavex.app_config.params;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide named parameters. CATEGORY_WEEX is the intent category of the Weex page filter in
 * the manifest.
 */
public class ParamsConfig {
    private static final Map<String, String> s_params = new ConcurrentHashMap<>();

    static {
        s_params.put("CATEGORY_WEEX", "com.taobao.android.intent.category.WEEX");
    }

    public static String get_params(String key) {
        return s_params.get(key);
    }

    public static void set_params(String key, String value) {
        s_params.put(key, value);
    }
}
