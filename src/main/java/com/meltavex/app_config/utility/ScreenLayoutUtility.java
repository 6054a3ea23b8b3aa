/*
 * Measures screen and window geometry for an activity: the real display size, the app display
 * area, the status and navigation bar heights, and whether the display is tall enough to count as
 * full screen. getBottomKeyboardHeight goes through getActivitySpecialInfo, which builds a
 * ContextSpecialInfo once per activity and keeps it in a weak map, so that activity's bottom bar
 * height is fixed at first use. That height combines isAllScreenDevice, the vendor gesture switch
 * read from Settings.Global, and whether the navigation bar background view is visible. The static
 * caches are shared by every activity in the process.
 */
package com.meltavex.app_config.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Per-process screen helpers. Real size, bar heights and the full-screen flag are cached in static
 * fields, so the first value computed is kept for the life of the process; the real size is read
 * again when the orientation changes.
 */
public class ScreenLayoutUtility {
    /**
     * Keys are held weakly, so an entry can go once its activity is garbage collected; the values
     * keep only sizes and flags, not the activity.
     */
    private static WeakHashMap<Context, ContextSpecialInfo> weakMap = new WeakHashMap<>();
    private static Size mRealScreenSize = null;
    /**
     * Orientation that mRealScreenSize was measured in; when it differs, the size is measured
     * again.
     */
    private static int mRealScreenOrientation;
    private static int mStatusBarHeight = 0;
    private static int mNavigateBarHeight = 0;
    /**
     * Null means not yet computed; once set, the result is reused even after rotation.
     */
    private static Boolean mIsAllScreenDevice = null;
    private static Boolean mGestureEnabled = null;

    /**
     * Maps an upper-cased brand or manufacturer name to the Settings.Global key that holds that
     * vendor's gesture-navigation switch.
     */
    static private HashMap<String, String> mBrandGuestureSetting = new HashMap<String, String>() {
        {
            put("HUAWEI", "navigationbar_is_min");
            put("XIAOMI", "force_fsg_nav_bar");
            put("VIVO", "navigation_gesture_on");
            put("OPPO", "navigation_gesture_on");
        }
    };

    public static class ContextSpecialInfo {
        private Size mActivityDisplaySize;
        private boolean mIsNavigationBarShown;
        private int mBottomBarHeight;

        /**
         * Order matters: getBottomNavigateBarHeightIfNeed reads mIsNavigationBarShown, so the
         * visibility check has to run first.
         */
        public ContextSpecialInfo(Activity activity) {
            mActivityDisplaySize = get_app_display_size(activity);
            mIsNavigationBarShown = isNavigationBarShown(activity);
            mBottomBarHeight = getBottomNavigateBarHeightIfNeed(activity);
        }

        public Size getActivityDisplaySize() {
            return mActivityDisplaySize;
        }

        public int getBottomBarHeight() {
            return mBottomBarHeight;
        }

        private Size get_app_display_size(Activity activity) {
            DisplayMetrics dm = new DisplayMetrics();
            // getMetrics reports the area available to the app, which can be smaller than the real
            // size from getRealMetrics.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int app_display_height = dm.heightPixels;
            int app_display_width = dm.widthPixels;
            return new Size(app_display_width, app_display_height);
        }

        // is bottom navigation bar shown?
        private boolean isNavigationBarShown(Activity activity) {
            //虚拟键的view,为空或者不可见时是隐藏状态
            View view = activity.findViewById(android.R.id.navigationBarBackground);
            if (view == null) {
                return false;
            }
            int visible = view.getVisibility();
            return !(visible == View.GONE || visible == View.INVISIBLE);
        }


        // return bottom bar height
        private int getBottomNavigateBarHeightIfNeed(Activity activity) {
            int navigation_bar_height = getNavigationBarHeight(activity);

            if (isAllScreenDevice(activity)) {
                // On a tall display the view-visibility check is skipped, and the bar height
                // counts unless the gesture setting is on.
                return navigationGestureEnabled(activity) ? 0 : navigation_bar_height;
            }

            // Other devices rely on whether the navigation bar background view was visible when
            // this object was built.
            return mIsNavigationBarShown ? navigation_bar_height : 0;
        }
    }


    public static ContextSpecialInfo getActivitySpecialInfo(Activity activity) {
        ContextSpecialInfo contextSpecialInfo = null;
        if (weakMap.containsKey(activity)) {
            contextSpecialInfo = weakMap.get(activity);
        }

        // A missing or collected entry is rebuilt from the activity's current state; an existing
        // one is returned unchanged even if the bars have appeared or hidden since.
        if (contextSpecialInfo == null) {
            contextSpecialInfo = new ContextSpecialInfo(activity);
            weakMap.put(activity, contextSpecialInfo);
        }

        return contextSpecialInfo;
    }


    public static int getBottomKeyboardHeight(Activity activity) {
        return getActivitySpecialInfo(activity).getBottomBarHeight();
    }


    // 获取设备屏幕真实尺寸
    public static Size getScreenRealSize(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        // The cache is used only when the orientation matches; after a rotation the width and
        // height swap, so the size is read again.
        if (mRealScreenSize != null && mRealScreenOrientation == orientation) {
            return  mRealScreenSize;
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);

        int rh = outMetrics.heightPixels;  // includes window decorations (statusbar bar/menu bar)
        int rw = outMetrics.widthPixels;

        mRealScreenOrientation = orientation;
        return mRealScreenSize = new Size(rw, rh);
    }


    public static Size getAppDisplaySize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int app_display_height = dm.heightPixels;
        int app_display_width = dm.widthPixels;
        return new Size(app_display_width, app_display_height);
    }

    // @return kbHeight bigger  >= 0.
    public static int getSoftbarHeight(Activity activity) {
        // Bar space below the visible frame: a real height of 2340 and a visible frame bottom of
        // 2214 return 126, and the result is 0 when the window reaches the bottom edge.
        int screenHeight = getScreenRealSize(activity).getHeight();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return screenHeight - frame.bottom;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Only a positive height is cached, so a missing resource returns 0 now and is looked up
        // again on the next call.
        if (mStatusBarHeight > 0) {
            return mStatusBarHeight;
        }

        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
            mStatusBarHeight = result;
        }

        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        // Same caching rule as the status bar: a lookup that yields 0 is retried on the next call.
        if (mNavigateBarHeight > 0) {
            return mNavigateBarHeight;
        }

        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
            mNavigateBarHeight = result;
        }

        return result;
    }

    public static boolean navigationGestureEnabled(Context context) {
        // Read fresh on every call with a default of 0, so an absent key counts as gestures off.
        mGestureEnabled = Settings.Global.getInt(context.getContentResolver(), getGestureSettingKey(), 0) != 0;
        return  mGestureEnabled;
    }


    private static String getGestureSettingKey() {
        String brand = Build.BRAND.toUpperCase();

        // The brand is tried first, then the manufacturer; if neither is in the map, the default
        // key is used.
        if (!mBrandGuestureSetting.containsKey(brand)) {
            brand = Build.MANUFACTURER.toUpperCase();
        }

        String ret = mBrandGuestureSetting.get(brand);

        return ret == null ? "navigationbar_is_min" : ret;
    }

    /**
     * 是否全面屏
     */
    public static boolean isAllScreenDevice(Activity activity) {
        if (mIsAllScreenDevice != null) {
            return  mIsAllScreenDevice;
        }

        // Set to false before the version check, so devices below Lollipop cache the negative
        // result.
        mIsAllScreenDevice = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        Size realSize = getScreenRealSize(activity);
        float width = realSize.getWidth();
        float height = realSize.getHeight();
        // Ratio of the long side to the short side: 1080x2340 gives about 2.17 and counts as full
        // screen, while 1080x1920 gives about 1.78 and does not.
        float maxRatio = width > height ? width / height : height / width;

        if (maxRatio >= 1.97f) {
            mIsAllScreenDevice = true;
        }

        return mIsAllScreenDevice;
    }
}
