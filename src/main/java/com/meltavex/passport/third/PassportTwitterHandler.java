/*
 * Wraps the Twitter SDK for sign-in, sign-out and sharing. The single instance sets up the SDK
 * with the configured key and secret and builds one callback that turns a session into
 * AccountTwitterData for the listener from the latest authorize call. authorize reuses a usable
 * active session if there is one; otherwise it starts an SDK login, whose result comes back
 * through onActivityResult, which the host Activity must forward. shareTo opens a composer, and
 * TwitterResultReceiver sorts out the composer's broadcast results.
 */
package com.meltavex.passport.third;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brirotix.api.ShareType;
import com.brirotix.proto.AccountTwitterData;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.meltavex.passport.PassportAPI;
import com.meltavex.passport.PassportConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class PassportTwitterHandler {

    private static PassportTwitterHandler sInstance = null;

    /**
     * Volatile so that the double-checked creation in getTwitterAuthClient publishes a fully built
     * client.
     */
    volatile TwitterAuthClient authClient;

    /**
     * Created once. It reads mAuthListener when it runs, so it reports to whichever listener
     * authorize stored last.
     */
    private Callback<TwitterSession> callback;

    private PassportAPI.OnResultListener<AccountTwitterData> mAuthListener;

    public static PassportTwitterHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PassportTwitterHandler.class) {
                if (sInstance == null) {
                    sInstance = new PassportTwitterHandler(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Because of the singleton, the SDK is initialized only once, with the application context of
     * the first caller.
     */
    private PassportTwitterHandler(Context context) {
        Twitter.initialize(new TwitterConfig.Builder(context.getApplicationContext())
                .twitterAuthConfig(new TwitterAuthConfig(
                        PassportConfig.get_instance().get_twitter_appid(context),
                        PassportConfig.get_instance().get_twitter_appsecret(context)))
                .build());

        callback = new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // A session without a usable token or user id reports -2067, and an SDK failure
                // reports -2066 with the exception message.
                AccountTwitterData twitter = getTwitterData(result.data);
                if (twitter != null) {
                    mAuthListener.onSuccess(twitter);
                } else {
                    mAuthListener.onError(-2067, "twitter access token invalid");
                }
            }

            @Override
            public void failure(TwitterException exception) {
                mAuthListener.onError(-2066, exception.getMessage());
            }
        };
    }

    TwitterAuthClient getTwitterAuthClient() {
        // we create a single TwitterAuthClient instance and reuse it across login attempts.
        if (authClient == null) {
            // The lock is the TwitterLoginButton class object, not this class.
            synchronized (TwitterLoginButton.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only results that match the shared client's request code are passed to it.
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void authorize(final Activity activity,
                          PassportAPI.OnResultListener<AccountTwitterData> listener) {
        mAuthListener = listener;

        TwitterSession t = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // Null means there is no session, the token is empty or expired, or the user id is not
        // positive; any of these leads to a fresh login.
        AccountTwitterData twitter = getTwitterData(t);
        if (twitter == null) {
            // Any login already in progress on the shared client is cancelled before a new one
            // starts.
            getTwitterAuthClient().cancelAuthorize();
            getTwitterAuthClient().authorize(activity, callback);
        } else {
            mAuthListener.onSuccess(twitter);
        }
    }

    public void shareTo(final Context context, final String pageUrl,
                        final String title, final String description, final String imageUrl,
                        final ShareType shareType) {
        // If pageUrl cannot be parsed, the exception is printed and the composer is built with a
        // null URL.
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(pageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The composer gets the page URL and the title as its text.
        PassportTwitterComposer.Builder builder = new PassportTwitterComposer.Builder(context)
                .url(parsedUrl)
                .text(title);

        // An image is attached only when an image URL is given.
        if (!TextUtils.isEmpty(imageUrl)) {
            builder.image(Uri.parse(imageUrl));
        }
        builder.show();
    }

    public void logout() {
        // Only the SDK's active session is cleared, so the next authorize needs a full login.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    private AccountTwitterData getTwitterData(final TwitterSession t) {
        AccountTwitterData twitter = null;
        if (t == null) {
            return null;
        }

        TwitterAuthToken authToken = t.getAuthToken();
        if (authToken != null && !TextUtils.isEmpty(authToken.token)
                && !authToken.isExpired() && t.getUserId() > 0) {
            twitter = new AccountTwitterData();
            twitter.setOauth_token(authToken.token);
            twitter.setOauth_token_secret(authToken.secret);
            // The expiry is always stored as 0.
            twitter.setX_auth_expires(0L);
            twitter.setUser_id(String.valueOf(t.getUserId()));
            twitter.setScreen_name(t.getUserName());
        }

        return twitter;
    }

    /**
     * Matches the composer's upload success, upload failure and cancel action strings exactly and
     * ignores any other action. It reads the tweet id on success and the retry intent on failure.
     */
    public static class TwitterResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                // Success
                final Bundle extras = intent.getExtras();
                final Long tweetId = extras.getLong("EXTRA_TWEET_ID");
            } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
                // Failure
                final Bundle extras = intent.getExtras();
                final Intent retryIntent = extras.getParcelable("EXTRA_RETRY_INTENT");
            } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
                // Cancel
            }
        }
    }
}
