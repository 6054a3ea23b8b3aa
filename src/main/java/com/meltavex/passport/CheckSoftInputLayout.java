/*
 * A RelativeLayout that passes every size change, after the base class has handled it, to at most
 * one OnResizeListener with the new and old width and height. Setting a listener replaces the
 * previous one, and setting null turns forwarding off.
 */
package com.meltavex.passport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 检测键盘变化
 */
public class CheckSoftInputLayout extends RelativeLayout {

    public CheckSoftInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CheckSoftInputLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private OnResizeListener onResizeListener;
    public void setOnResizeListener(OnResizeListener l) {
        onResizeListener = l;
    }
    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != onResizeListener) {
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }
}
