/*
 * Stand-in for the Weex SDK: how an image component wants its image (customised: circleImage).
 */
package org.apache.weex.common;

import android.widget.ImageView;

import java.util.Map;

public class WXImageStrategy {
    public boolean circleImage;
    private ImageListener mImageListener;

    public interface ImageListener {
        void onImageFinish(String url, ImageView imageView, boolean result, Map extra);
    }

    public ImageListener getImageListener() {
        return mImageListener;
    }

    public void setImageListener(ImageListener listener) {
        mImageListener = listener;
    }
}
