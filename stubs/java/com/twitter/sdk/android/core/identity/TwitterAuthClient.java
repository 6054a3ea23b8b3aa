/*
 * Stand-in for Twitter Kit: signs in through Twitter's sign-in screen (OAuthActivity) and makes
 * the answer the active session.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * authorize starts OAuthActivity and keeps one pending callback. onActivityResult clears that
 * callback before checking the request code, makes the session active on success and reports every
 * other outcome as a failure.
 */
public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> mPending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (mPending != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        mPending = callback;
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class), REQUEST_CODE);
    }

    public void cancelAuthorize() {
        mPending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = mPending;
        mPending = null;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else if (data.hasExtra("twitter.error")) {
            callback.failure(new TwitterException(data.getStringExtra("twitter.error")));
        } else {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("twitter.token"),
                    data.getStringExtra("twitter.secret")), data.getLongExtra("twitter.user_id", 0),
                    data.getStringExtra("twitter.screen_name"));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        }
    }
}
