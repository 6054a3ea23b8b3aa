/*
 * Screen-size, density and orientation helpers. The screen size is either cached in static fields
 * or read fresh from the Activity's display. getBestWH chooses one of four fixed resolutions for
 * the cached screen size, and getImageBestWH formats that choice as text. isFullScreen treats any
 * requested landscape orientation as full screen. Every method that reaches the window manager
 * casts its Context to Activity.
 */
package org.apache.weex.utils.shine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class DisplayUtil {
    /**
     * Filled on the first call and never refreshed, so after a rotation these keep the first
     * values. The getscreenOrientation methods query the display on every call.
     */
    private static int scrrentWidth;
    private static int scrrentHeight;
    /**
     * Scratch metrics overwritten by getMotionSize and getActionSize on each call.
     */
    private static DisplayMetrics dm;

    /**
     * Return the width of the screen, cached after the first successful lookup.
     */
    public static int getScrentWidth(Context context) {
        // A stored value of 0 or less counts as not cached, so a zero width is looked up again on
        // the next call.
        if (scrrentWidth <= 0) {
            DisplayMetrics ds = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(ds);
            scrrentWidth = ds.widthPixels;
        }
        return scrrentWidth;
    }

    /**
     * Return the height of the screen, cached after the first successful lookup.
     */
    public static int getScrentHeight(Context context) {
        if (scrrentHeight <= 0) {
            DisplayMetrics ds = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(ds);
            scrrentHeight = ds.heightPixels;
        }
        return scrrentHeight;
    }

    public static int getscreenOrientationWidth(Context context) {
        DisplayMetrics ds = new DisplayMetrics();
        // From API 17, real metrics include areas such as the navigation bar. Older versions fall
        // back to the usable display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(ds);
        } else {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(ds);
        }
        return ds.widthPixels;
    }

    public static int getscreenOrientationHeight(Context context) {
        DisplayMetrics ds = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(ds);
        } else {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(ds);
        }
        return ds.heightPixels;
    }

    /**
     * dp转成px
     */
    public static int dpToPx(Context context, int dpValue) {
        LogUtil.i("PixelUtil.dpToPx(context, " + dpValue + ") was called.");
        float scale = context.getResources().getDisplayMetrics().density;
        // Truncates, while dip2px rounds. At density 1.5, 5 dp gives 7 here and 8 from dip2px.
        int pxValue = (int) (dpValue * scale);
        return pxValue;
    }

    /**
     * dp转成px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转成dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results half up. For example, 10 px at
        // density 3 is 3.33 dp, which gives 3.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 设置移动球的尺寸 1080px wdth 100px
     */
    public static int getMotionSize(Activity context) {
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The division is integer division, so the result is already truncated before Math.round.
        // A width of 720 px gives 72000 / 1080 = 66.
        return Math.round(dm.widthPixels * 100 / 1080);
    }

    /**
     * 设置动作按钮的尺寸 1080px wdth 150px
     */
    public static int getActionSize(Activity context) {
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Same integer scaling as getMotionSize with 150 in place of 100. A width of 720 px gives
        // 100.
        return Math.round(dm.widthPixels * 150 / 1080);
    }

    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Parses the SDK level from its string form and falls back to 0 when the string is not
            // a number.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        LogUtil.i("DisplayUtil getSDKVersionNumber sdkVersion:" + sdkVersion);
        return sdkVersion;
    }

    /**
     * Returns an exact match from the list when there is one. Otherwise each later entry replaces
     * the candidate unless the candidate is strictly closer in both width and height. For a
     * 1440×2560 screen, the candidate moves from 480×800 through every entry and ends at
     * 1080×1920.
     */
    public static Point getBestWH(Context context) {
        int w = getScrentWidth(context);
        int h = getScrentHeight(context);
        LogUtil.i("DisplayUtils getBestWH w:" + w + ",h:" + h);

        List<Point> list = new ArrayList<>();
        list.add(new android.graphics.Point(480, 800));
        list.add(new android.graphics.Point(720, 1184));
        list.add(new android.graphics.Point(720, 1280));
        list.add(new android.graphics.Point(1080, 1920));

        Point point = null;
        for (int i = 0; i < list.size(); i++) {
            Point p = list.get(i);
            if (p.x == w && p.y == h) {
                point = p;
                break;
            } else if (i == 0) {
                point = list.get(0);
            } else {
                if (i > 0) {
                    if (Math.abs(point.x - w) < Math.abs(p.x - w) && Math.abs(point.y - h) < Math.abs(p.y - h)) {
                        continue;
                    } else {
                        point = p;
                    }
                }
            }
        }
        return point;
    }

    public static String getImageBestWH(Context context) {
        Point point = getBestWH(context);
        // Formats the chosen size as width*height, for example 1080*1920.
        return "" + point.x + "*" + point.y;
    }

    /**
     * 是否是全屏
     */
    public static boolean isFullScreen(Activity activity) {
        // Uses the orientation the Activity requested rather than the measured size, and only
        // these three landscape constants count as full screen.
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
