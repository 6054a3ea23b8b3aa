/*
 * Turns a launch URI into stored parameters. A URI with scheme "shine" and host
 * "applaunch.example" has its query flattened into a JSON object, which is saved in
 * CustomParamConfig memory under WEB_LAUNCH_APP_PARAMS. The global event "app_web_launch_app" is
 * then fired with an empty payload, so listeners read the stored data. It also keeps a static flag
 * behind app_normal_launched and set_app_normal_launched, and can check whether a given activity
 * is the base of a running task.
 */
package com.meltavex.weex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.util.CustomParamConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WebLaunchAppUtil {
    private static boolean mAppNormalLaunched = false;
    public static final String WEB_LAUNCH_APP_PARAMS = "web_launch_app_params";

    public static boolean app_normal_launched() {
        return mAppNormalLaunched;
    }

    public static void set_app_normal_launched(boolean launched){
        mAppNormalLaunched = launched;
    }

    public static void process_web_launch_app(Uri uri) {
        store_web_params(uri);
        // The event fires even when the URI is null or does not match; in that case any parameters
        // stored earlier stay in place.
        do_notify();
    }

    private static void store_web_params(Uri uri) {
        if (null != uri && check_scheme(uri)) {
            JSONObject params = get_web_params(uri);
            CustomParamConfig.set_memory_data(WEB_LAUNCH_APP_PARAMS, params.toString());
        }
    }

    private static JSONObject get_web_params(Uri uri) {
        JSONObject jo = new JSONObject();
        Set<String> keyset = uri.getQueryParameterNames();
        // Each name yields its first value; for example ?from=web&data=... gives {"from":"web"}
        // plus the three fields copied from the decoded data.
        for (String key : keyset) {
            String value = uri.getQueryParameter(key);
            if (key.equals("data")) {
                // "data" carries a Base64-encoded JSON object; without one, its fields are left out
                try {
                    String decode_value = new String(Base64.decode(value, Base64.DEFAULT));
                    JSONObject data = JSONObject.parseObject(decode_value);
                    if (data != null) {
                        jo.put("list_image_url", data.getString("list_image_url"));
                        jo.put("detail_url", data.getString("detail_url"));
                        jo.put("uuid", data.getString("uuid"));
                    }
                } catch (IllegalArgumentException | JSONException e) {
                    e.printStackTrace();
                }

            } else {
                jo.put(key, value);
            }
        }
        return jo;
    }

    private static boolean check_scheme(Uri uri) {
        return (uri.getScheme().equals("shine") && uri.getHost().equals("applaunch.example"));
    }

    private static void do_notify() {
        CustomParamConfig.fireAppGlobalEvent("app_web_launch_app", new HashMap<>());
    }

    public static boolean has_launched_app(Context ct, Class<?> app_first_activity) {
        boolean result = false;
        Intent intent = new Intent(ct, app_first_activity);
        ComponentName first_ac = intent.resolveActivity(ct.getPackageManager());
        if (null != first_ac) {
            ActivityManager am = (ActivityManager)ct.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first ten tasks returned are scanned; the result stays false when the
            // activity does not resolve or no scanned task has it as its base.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo task_info : taskInfoList) {
                if (task_info.baseActivity.equals(first_ac)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
