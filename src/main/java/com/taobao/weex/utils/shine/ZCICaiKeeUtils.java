/*
 * Computes a video view size from the full display size, which is re-read on each call so it
 * follows rotation. Full screen uses the whole display; otherwise it uses the display width with a
 * 16:9 height.
 */
package com.taobao.weex.utils.shine;

import android.content.Context;
import android.graphics.Point;

public class ZCICaiKeeUtils {

    public static final float FIND_FNUSER_COMING_HOME = 0.85714287f;

    /**
     * 16:9
     */
    public static final float FIND_ORIGINAL_IMAGE = 0.5625f;

    /**
     * @param isFullScreen 是否全屏
     */
    public static Point getWHVidoePoint(Context context, boolean isFullScreen) {
        // Needs an Activity context, because DisplayUtil casts it.
        int screntWidth = DisplayUtil.getscreenOrientationWidth(context);
        int screntHeight = DisplayUtil.getscreenOrientationHeight(context);
        LogUtil.i("AboutActivity getWHPoint screntWidth :" + screntWidth + ",screntHeight:" + screntHeight);
        Point point = new Point();
        if (isFullScreen) {
            point.x = screntWidth;
            point.y = screntHeight;
        } else {
            point.x = screntWidth;
            // Height is the width times 0.5625, truncated: a 1080 px width gives 607.5, stored as
            // 607.
            point.y = (int) (screntWidth * FIND_ORIGINAL_IMAGE);
        }
        return point;
    }

}
