/*
 * Static helpers that read display size from an Activity's window manager, convert between dp and
 * pixels using the context's density, pick the preset image size closest to the screen, and report
 * whether a landscape orientation was requested. Screen width and height are cached in static
 * fields after the first positive read. The orientation variants query the display on every call,
 * so they follow rotation. getBestWH builds on the cached size, and getImageBestWH formats its
 * result. Methods that take a Context cast it to Activity, so they need an Activity instance.
 */
package com.taobao.weex.utils.shine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class DisplayUtil {

    /**
     * Zero until the first call to getScrentWidth. Once it is positive it is returned unchanged,
     * so later rotations or window changes are not reflected; cachedScreenHeight works the same
     * way.
     */
    private static int cachedScreenWidth;

    private static int cachedScreenHeight;

    private static DisplayMetrics metrics;

    public static int getScrentWidth(Context context) {
        if (cachedScreenWidth <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            cachedScreenWidth = dm.widthPixels;
        }
        return cachedScreenWidth;
    }

    public static int getScrentHeight(Context context) {
        if (cachedScreenHeight <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            cachedScreenHeight = dm.heightPixels;
        }
        return cachedScreenHeight;
    }

    /**
     * 不能缓存
     */
    public static int getscreenOrientationWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17, getRealMetrics reports the whole display, including areas taken by system
        // bars. Older releases fall back to getMetrics, which may report a smaller size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    public static int getscreenOrientationHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * dp to px
     */
    public static int dpToPx(Context context, int dp) {
        LogUtil.i("PixelUtil.dpToPx(context, " + dp + ") was called.");
        // Truncates rather than rounds: with density 1.5, dp 3 gives 4.5 and returns 4.
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Change Device-Independent Pixels(Default pixels size) to specify resolution pixels size
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) { // Get default pixels size
            // Without a context the system-wide density is used. Adding 0.5 before the int cast
            // rounds non-negative results, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
            return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        }

        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Change px to dp
     */
    public static int px2dip(Context context, float pxValue) {
        if (context == null) { // Get default pixels size
            return (int) (pxValue / Resources.getSystem().getDisplayMetrics().density + 0.5f);
        }

        // Same rounding applied to a division: 100 px at density 3 gives 33.33 + 0.5, cast to 33.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getMotionSize(Activity activity) {
        // Overwrites the shared static metrics on every call; getActionSize does the same.
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Scales the width against a 1080-pixel reference using integer division before rounding,
        // so a 720 px width gives 72000 / 1080 = 66.
        return Math.round(width * 100 / 1080);
    }

    public static int getActionSize(Activity activity) {
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // At 720 px wide this gives 108000 / 1080 = 100; at 1080 px the result is 150.
        return Math.round(width * 150 / 1080);
    }

    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Parses the string form of the SDK level; a non-numeric value yields 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        LogUtil.i("DisplayUtil getSDKVersionNumber sdkVersion:" + sdkVersion);
        return sdkVersion;
    }

    /**
     * 获得图片宽高
     */
    public static Point getBestWH(Context context) {
        int w = DisplayUtil.getScrentWidth(context);
        int h = DisplayUtil.getScrentHeight(context);
        LogUtil.i("DisplayUtils getBestWH w:" + w + ",h:" + h);
        ArrayList<Point> imageSizList = new ArrayList<Point>();
        imageSizList.add(new Point(480, 800));
        imageSizList.add(new Point(720, 1184));
        imageSizList.add(new Point(720, 1280));
        imageSizList.add(new Point(1080, 1920));

        Point point = null;

        // The first entry seeds point, so the result is never null. An exact match stops the loop.
        // Otherwise a later candidate replaces point if either its width or its height is no
        // farther from the screen's. For a 1440x2560 screen the choice moves from 480x800 to
        // 720x1184, then 720x1280 (same width gap), then 1080x1920.
        for (int i = 0; i < imageSizList.size(); i++) {
            Point iPoint = imageSizList.get(i);
            if (iPoint.x == w && iPoint.y == h) {
                point = iPoint;
                break;
            } else {
                if (i == 0) {
                    point = imageSizList.get(0);
                } else {
                    if (i > 0) {
                        //找出最符合的区间
                        if (Math.abs(point.x - w) >= Math.abs(iPoint.x - w)
                            || Math.abs(point.y - h) >= Math.abs(iPoint.y - h)) {
                            point = iPoint;
                        }
                    }
                }

            }
        }
        return point;
    }

    public static String getImageBestWH(Context context) {
        Point point = getBestWH(context);
        // Formats the size as width*height, e.g. 1080*1920; getBestWH always returns a point from
        // its list.
        return point.x + "*" + point.y;
    }

    /**
     * 获得当前是不是全屏
     */
    public static boolean isFullScreen(Activity activity) {

        // Reads the requested orientation, not the current one, and only these three landscape
        // constants count. SENSOR, USER or unspecified requests return false even when the device
        // is held sideways.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

}
