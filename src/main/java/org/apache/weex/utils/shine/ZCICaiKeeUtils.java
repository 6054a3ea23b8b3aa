/*
 * Computes the pixel size of a video view from the real screen size read on every call, so the
 * result follows rotation. Full screen takes the whole screen, and otherwise the view takes the
 * full width with a 16:9 height.
 */
package org.apache.weex.utils.shine;

import android.content.Context;
import android.graphics.Point;

public class ZCICaiKeeUtils {
    /**
     * 9 / 16 = 0.5625, the height-to-width ratio used for the size outside full screen.
     */
    public static final float FIND_ORIGINAL_IMAGE = 9 / (float) 16;
    public static final float FIND_FNUSER_COMING_HOME = (float) 6 / 7;

    public static Point getWHVidoePoint(Context context, boolean isFullScreen) {

        int screntWidth = DisplayUtil.getscreenOrientationWidth(context);//宽高 手机横竖屏变化
        int screntHeight = DisplayUtil.getscreenOrientationHeight(context);
        LogUtil.i("AboutActivity getWHPoint screntWidth :" + screntWidth + ",screntHeight:" + screntHeight);
        Point point = new Point();
        if (isFullScreen) {
            point.x = screntWidth;
            point.y = screntHeight;
        } else {
            point.x = screntWidth;
            // The float result is truncated by the cast, so a width of 1080 gives 607.5, which
            // becomes 607.
            point.y = (int) ((float) screntWidth * FIND_ORIGINAL_IMAGE);
        }


        return point;
    }
}
