/*
 * Forwards every broadcast it receives, of any action, to the AppLite singleton after the VdsAgent
 * hook, getting the singleton through the application context but dispatching with the receiver's
 * own context.
 */
package com.fenreren.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class ImplReceiver extends BroadcastReceiver {
    private final static String TAG = "AppLiteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        AppLite.getInstance(context.getApplicationContext()).dispatch(context, intent);
    }
}
