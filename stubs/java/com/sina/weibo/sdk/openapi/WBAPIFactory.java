/*
 * Stand-in for the Weibo SDK. Sign-in and share go through the Weibo app's screen
 * (WeiboActivity), whose activity result the app hands back to authorizeCallback or
 * doResultIntent.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.WeiboActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * authorize stores the listener and starts WeiboActivity for a result. That activity's answer must
 * be passed to authorizeCallback, which reports it once and then forgets the listener; share
 * answers go to doResultIntent instead.
 */
public class WBAPIFactory {
    private static final int AUTH_REQUEST_CODE = 32973;
    private static final int SHARE_REQUEST_CODE = 10001;

    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            private AuthInfo mAuthInfo;
            private WbAuthListener mAuthListener;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                mAuthInfo = authInfo;
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void authorize(Activity activity, WbAuthListener listener) {
                mAuthListener = listener;
                activity.startActivityForResult(new Intent(activity, WeiboActivity.class)
                        .putExtra("weibo.action", "auth")
                        .putExtra("weibo.app_key", mAuthInfo.getAppKey()), AUTH_REQUEST_CODE);
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
                WbAuthListener listener = mAuthListener;
                if (requestCode != AUTH_REQUEST_CODE || listener == null) {
                    return;
                }
                mAuthListener = null;
                if (resultCode != Activity.RESULT_OK || data == null) {
                    listener.onCancel();
                } else if (data.hasExtra("weibo.error")) {
                    listener.onError(new UiError(data.getIntExtra("weibo.error_code", -1), data.getStringExtra("weibo.error")));
                } else {
                    listener.onComplete(new Oauth2AccessToken(data.getStringExtra("weibo.uid"),
                            data.getStringExtra("weibo.access_token"), data.getStringExtra("weibo.refresh_token"),
                            data.getLongExtra("weibo.expires_time", 0)));
                }
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                // clientOnly is ignored and only the text object's text is passed on, so images
                // and web pages are dropped, unlike the SDK, which shares the whole message.
                activity.startActivityForResult(new Intent(activity, WeiboActivity.class)
                        .putExtra("weibo.action", "share")
                        .putExtra("weibo.text", message.textObject == null ? null : message.textObject.text), SHARE_REQUEST_CODE);
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                if (data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("weibo.error")) {
                    callback.onError(new UiError(data.getIntExtra("weibo.error_code", -1), data.getStringExtra("weibo.error")));
                } else {
                    callback.onComplete();
                }
            }
        };
    }
}
