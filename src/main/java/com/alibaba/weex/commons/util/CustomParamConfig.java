/*
 * Process-wide static store of key-value parameters published to Weex pages, along with status bar
 * and global-event handling. Screen size, status bar height, cutout inset, and the platform and
 * release flags are written into the extra-ops map, which getExtraOps hands out by reference.
 * Global events are registered per instance id and fired to each live instance. Ids of destroyed
 * instances are pruned when an event fires or when a destroy notification arrives, and that
 * notification also drops the instance's pages from NavigatorManager. A grey-picture flag is
 * fetched from a global config and refetched when a config-changed pipe event names the logo
 * config.
 */
package com.alibaba.weex.commons.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Size;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.AbstractWeexActivity;
import com.meltavex.app_config.utility.ScreenLayoutUtility;
import com.meltavex.base.A_PlatformEngine;
import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.utilities.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;

public class CustomParamConfig {

    // 关联插件之间的参数KEY-VALUE
    private static Map<String, String> s_extra_ops = new HashMap<String, String>();

    /**
     * Maps an instance id to the set of event types it registered; the values are always true, so
     * only the keys matter.
     */
    private static Map<String, Map<String, Boolean>> s_map_app_global_events = new HashMap<String, Map<String, Boolean>>();

    /**
     * Free-form in-memory key-value store; get_memory_data reads a missing key as an empty string
     * rather than null.
     */
    private static Map<String, String> s_map_memory_data = new HashMap<>();

    private static boolean s_grey_picture = false;

    /**
     * Activity whose window changeStatusbar edits; only setTranslucentStatus assigns it, so that
     * call must come before any changeStatusbar call.
     */
    private static AbstractWeexActivity s_activity = null;

    // 一、 app公共数据基础结构

    public static void set_memory_data(String key, String value) {
        s_map_memory_data.put(key, value);
    }

    public static String get_memory_data(String key) {
        String value = s_map_memory_data.get(key);
        if (value == null) {
            value = "";
        }
        return value;
    }

    public static void delete_memory_data(String key) {
        s_map_memory_data.remove(key);
    }

    public static void setExtraValue(String key, String value) {
        s_extra_ops.put(key, value);
    }

    /**
     * Only alpha is clamped into 0..255, so 300 becomes 255 and -5 becomes 0; the four channels
     * are packed into one ARGB int for the two-argument overload.
     */
    public static void changeStatusbar(boolean fontgrey, int alpha, int red, int green, int blue) {
        if (alpha > 0xff) {
            alpha = 0xff;
        } else if (alpha < 0) {
            alpha = 0;
        }

        int color = Color.argb(alpha, red, green, blue);

        changeStatusbar(fontgrey, color);
    }

    /**
     * Whether the status bar is translucent; setFullscreenMode reads it to force fullscreenMode to
     * true.
     */
    static private boolean s_translucent = false;

    static public void setTranslucentStatus(AbstractWeexActivity activity, boolean translucent) {
        s_translucent = translucent;
        s_activity = activity;
    }

    /**
     * On Lollipop and later, clears the translucent-status flag and sets the light-status-bar bit
     * when fontgrey is true or clears it otherwise, keeping the other visibility bits, then
     * applies the color. The activity's own setStatusbarStyle runs on every API level.
     */
    static public void changeStatusbar(boolean fontgrey, int color) {
        Window window = s_activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int vis = window.getDecorView().getSystemUiVisibility();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (fontgrey) {
                window.getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(color);
            } else {
                window.getDecorView().setSystemUiVisibility(vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(color);
            }
        }
        s_activity.setStatusbarStyle(fontgrey, color);
    }

    public static void setFullscreenMode(Activity activity) {
        Window window = activity.getWindow();

        int flagMask = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        WindowManager.LayoutParams attrs = window.getAttributes();
        // True only when FLAG_FULLSCREEN is present in the window's current flags.
        boolean fullscreen = (attrs.flags & flagMask) == WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // A translucent status bar is always reported as fullscreen mode
        setExtraValue("fullscreenMode", Boolean.toString(s_translucent ? true : fullscreen));
        setExtraValue("translucentStatusbar", Boolean.toString(s_translucent));

    }

    /**
     * Publishes the platform and release flags, then the screen values; top_margin arrives later,
     * because set_top_margin posts its read to the view.
     */
    public static void init_custom_extra_value(Activity activity, Boolean debug) {
        setExtraValue("platform", "android");
        // "release" is published as the opposite of debug: debug true publishes "false".
        setExtraValue("release", debug ? "false" : "true");
        set_screen_attributes(activity);
        set_top_margin(activity);
    }

    public static void set_screen_attributes(Activity activity) {
        Size size = ScreenLayoutUtility.getScreenRealSize(activity);
        int height = size.getHeight();
        int width = size.getWidth();

        int bottom_keyboard_height = ScreenLayoutUtility.getBottomKeyboardHeight(activity);
        int status_bar_height = ScreenLayoutUtility.getStatusBarHeight(activity);

        setExtraValue("displayWidth", Integer.toString(width));
        setExtraValue("displayHeight", Integer.toString(height));
        setExtraValue("statusbarHeight", Integer.toString(status_bar_height));
        // The bottom_margin key carries the bottom keyboard height reported by
        // ScreenLayoutUtility.
        setExtraValue("bottom_margin", Integer.toString(bottom_keyboard_height));
    }

    /**
     * Root window insets are null until the view is attached, so the cutout read is posted to the
     * decor view's queue. Below Android P, or with no cutout, this method never sets top_margin.
     */
    public static void set_top_margin(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Runnable lambda = new Runnable() {
                public void run() {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    if (insets != null) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            setExtraValue("top_margin", Integer.toString(cutout.getSafeInsetTop()));
                        }
                    }
                }
            };
            decorView.post(lambda);
        }
    }

    public static Map<String, String> getExtraOps() {
        return s_extra_ops;
    }

    public static void registerAppGlobalEvent(String sIntanceId, String sType) {
        // The per-instance set is created on the first registration; registering the same type
        // again just stores true once more.
        Map<String, Boolean> list = s_map_app_global_events.get(sIntanceId);
        if (list == null) {
            list = new HashMap<String, Boolean>();
            s_map_app_global_events.put(sIntanceId, list);
        }
        list.put(sType, true);
    }

    /**
     * Ids whose SDK instance no longer exists are collected rather than removed inside the loop,
     * because removing from the map outside its iterator while iterating would throw
     * ConcurrentModificationException.
     */
    public static void fireAppGlobalEvent(String sType, Map<String, Object> data) {
        ArrayList<String> array = null;
        Iterator<Map.Entry<String, Map<String, Boolean>>> it = s_map_app_global_events.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Map<String, Boolean>> next = it.next();
            String sid = next.getKey();
            WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(sid);
            if (instance == null) {
                if (array == null) {
                    array = new ArrayList<String>();
                }
                array.add(sid);
                continue;
            }
            // Every live registered instance receives the callback; the per-instance set of
            // registered types is not consulted here.
            instance.fireGlobalEventCallback(sType, data);
        }
        if (array == null) {
            return;
        }
        // Each collected id is looked up again and removed only if its instance is still missing.
        for (String sid : array) {
            WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(sid);
            if (instance == null) {
                s_map_app_global_events.remove(sid);
            }
        }
    }

    /**
     * Forgets the instance's global-event registrations and removes its entries from the navigator
     * page stack.
     */
    public static void notify_sdk_instance_destroy(String uniqu_instance_id) {
        s_map_app_global_events.remove(uniqu_instance_id);

        NavigatorManager.removePageByInstanceid(uniqu_instance_id);
    }

    public static void set_grey_picture(boolean grey_pic) {
        s_grey_picture = grey_pic;
    }

    public static boolean is_grey_picture() {
        return s_grey_picture;
    }

    /**
     * Synchronously requests the change_logo_config global config. It returns with the flag
     * unchanged when there is no action data, no theme_config, a category other than grey, or a
     * missing begin or end.
     */
    public static void fetch_grey_picture(AppDataRepositoryBase base) {
        JSONObject request = new JSONObject();
        request.put("name", "change_logo_config");
        String answer = base.do_sync_get_data("action_get_global_config_data", request.toJSONString());

        JSONObject config = AppDataRepositoryBase.get_action_data(JsonUtil.parse(answer));
        if (config == null) {
            return;
        }
        JSONObject theme_config = config.getJSONObject("theme_config");
        if (theme_config == null) {
            return;
        }

        long timestamp = System.currentTimeMillis();
        Long begin = theme_config.getLong("begin_timestamp");
        Long end = theme_config.getLong("end_timestamp");
        String category = theme_config.getString("category");

        if (category == null || category.equals("grey") == false) {
            return;
        }
        if (begin == null || end == null) {
            return;
        }
        // The window is half-open: with begin 1000 and end 2000, grey is on for a current time
        // from 1000 through 1999 and off at 2000.
        set_grey_picture((begin <= timestamp && timestamp < end) ? true : false);
    }

    /**
     * Only type_global_config_changed events whose name is change_logo_config trigger a refetch;
     * every other event is ignored.
     */
    public static void process_general_pipe_info(A_PlatformEngine engine, String event_type, JSONObject json) {
        if (event_type.equals("type_global_config_changed") == true) {
            String name = json.getString("name");
            if (name == null || name.equals("change_logo_config") == false) {
                return;
            }
            CustomParamConfig.fetch_grey_picture(engine.get_data_repository_base());
        }
    }
}
