/*
 * Stand-in for the Facebook SDK: the share button view (the app keeps a field of this type).
 */
package com.facebook.share.widget;

import android.content.Context;
import android.widget.Button;

public class ShareButton extends Button {
    public ShareButton(Context context) {
        super(context);
    }
}
