/*
 * Stand-in for the Weex SDK: the video view's wrapper type that the app's video cache keys on.
 */
package org.apache.weex.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

public class WXVideoView {
    public static class Wrapper extends FrameLayout {
        public Wrapper(Context context) {
            super(context);
        }
    }
}
