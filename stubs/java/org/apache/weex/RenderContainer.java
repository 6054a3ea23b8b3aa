/*
 * Stand-in for the Weex SDK: the root view of a rendered page. It stays empty, since no
 * JavaScript builds the page's views.
 */
package org.apache.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
