/*
 * Stand-in for the Weex SDK: the view that holds a rendered page.
 */
package org.apache.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
