/*
 * Stand-in for the Facebook SDK: shares through the Facebook app's share screen
 * (FacebookActivity), whose result goes to the callback registered with a CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Static canShow returns true for any content type, and canShow(content) checks only that a URL is
 * set, unlike the SDK, which checks that a share dialog is available.
 */
public class ShareDialog {
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public boolean canShow(ShareContent content) {
        return content.getContentUrl() != null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(FacebookActivity.SHARE_REQUEST_CODE, (resultCode, data) ->
                FacebookActivity.deliver(resultCode, data, callback,
                        answer -> new Sharer.Result(answer.getStringExtra("facebook.post_id"))));
    }

    public void show(ShareContent content) {
        mActivity.startActivityForResult(new Intent(mActivity, FacebookActivity.class)
                        .putExtra("facebook.action", "share")
                        .putExtra("facebook.url", String.valueOf(content.getContentUrl())),
                FacebookActivity.SHARE_REQUEST_CODE);
    }
}
