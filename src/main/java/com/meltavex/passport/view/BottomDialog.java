/*
 * A Dialog whose window is anchored to the bottom of the screen; each constructor passes its
 * arguments to the matching Dialog constructor and then applies the gravity.
 */
package com.meltavex.passport.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;

public class BottomDialog extends Dialog {
    public BottomDialog(Context context)
    {
        super(context);
        initView();
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected BottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        // getWindow() can return null, and then the dialog keeps its default placement.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
