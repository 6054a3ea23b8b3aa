/*
 * Builds and reads JSON result envelopes. A shared Gson instance serializes plain maps, while
 * fastjson JSONObject results carry "status", "code", "prompt" and "data" keys set by the
 * do_fill_result overloads. A status of 0 means success and a negative one failure.
 * get_result_data gives a starter object, which do_fill_result mutates and returns.
 */
package com.meltavex.utilities;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class JsonUtil {
    private static Gson gson = new Gson();

    public static Gson get_gson() {
        return gson;
    }

    /**
     * bSuccess is unboxed, so it must not be null. Failure gives status -1 and drops the map.
     */
    public static String normalize_res(Map data, Boolean bSuccess) {
        Map result = new HashMap();
        if (bSuccess) {
            result.put("status", 0);
            result.put("data", data);
        } else {
            result.put("status", -1);
            result.put("data", null);
        }
        return get_gson().toJson(result, result.getClass());
    }


    public static JSONObject get_result_data() {
        JSONObject res = new JSONObject();
        res.put("status", 0);
        return res;
    }

    public static JSONObject do_fill_result(JSONObject res, String prompt, int status, int code, Object data) {
        // Null data marks failure: a non-negative status becomes -1 and a negative one is kept, so
        // 0 gives -1 and -3 stays -3. Success forces status 0 and leaves prompt unset.
        if (data == null) {
            res.put("status", status >= 0 ? -1 : status);
            res.put("prompt", prompt);
            res.put("code", code);
        } else {
            res.put("status", 0);
            res.put("code", code);
            res.put("data", data);
        }
        return res;
    }

    public static JSONObject do_fill_result(JSONObject res, String prompt, int code, Object data) {
        return do_fill_result(res, prompt, 0, code, data);
    }

    public static JSONObject do_fill_result(JSONObject res, Object data) {
        return do_fill_result(res, "", 0, data);
    }

    public static String[] get_string_array(JSONObject vars, String name) {
        String[] a = new String[0];
        return vars.getJSONArray(name).toArray(a);
    }

    public static int[] get_int_array(JSONObject vars, String name) {
        Integer[] a = new Integer[0];
        // Every array element must be an Integer for toArray, and the loop unboxes each one, so a
        // null element throws.
        Integer[] res = vars.getJSONArray(name).toArray(a);
        int[] res2 = new int[res.length];
        for (int i = 0; i < res.length; i ++) {
            res2[i] = res[i];
        }
        return res2;
    }

    public static JSONObject parse(String strVal, Object default_value) {
        JSONObject val = null;
        // try string format
        try {
            // Malformed text makes fastjson throw. The fallback is then an empty object, or
            // default_value converted to a JSONObject.
            val = JSONObject.parseObject(strVal);
        } catch (Exception ex) {
            // if failed, try obj format
            if (default_value == null) {
                val = new JSONObject();
            } else {
                val = (JSONObject)JSON.toJSON(default_value);
            }
        }
        return val;
    }

    public static JSONObject parse(String strVal) {
        return parse(strVal, null);
    }


}
