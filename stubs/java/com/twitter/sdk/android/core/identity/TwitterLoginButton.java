/*
 * Stand-in for Twitter Kit: the sign-in button view (the app locks on its class).
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.widget.Button;

public class TwitterLoginButton extends Button {
    public TwitterLoginButton(Context context) {
        super(context);
    }
}
