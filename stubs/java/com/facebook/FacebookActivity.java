/*
 * Stand-in for the Facebook app's login and share screens: it answers at once as the user chooses
 * (ProviderUser: agree, cancel or fail) and returns the answer as its activity result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import stub.providers.ProviderAccounts;
import stub.providers.ProviderUser;

public class FacebookActivity extends Activity {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int SHARE_REQUEST_CODE = 64207;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        switch (ProviderUser.choice) {
            case AGREE:
                String user = ProviderUser.id("facebook");
                answer.putExtra("facebook.user_id", user);
                answer.putExtra("facebook.name", ProviderUser.name);
                answer.putExtra("facebook.token", ProviderAccounts.issue_token(user));
                answer.putExtra("facebook.expires", System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
                answer.putExtra("facebook.post_id", "post-" + System.currentTimeMillis());
                setResult(RESULT_OK, answer);
                break;
            case CANCEL:
                setResult(RESULT_CANCELED);
                break;
            default:
                answer.putExtra("facebook.error", "Facebook could not complete the request");
                setResult(RESULT_OK, answer);
        }
        finish();
    }

    /** Hands a screen's result to the callback as success, cancel or error. */
    public static <T> void deliver(int resultCode, Intent data, FacebookCallback<T> callback, Answer<T> success) {
        if (resultCode != RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra("facebook.error")) {
            callback.onError(new FacebookException(data.getStringExtra("facebook.error")));
        } else {
            callback.onSuccess(success.from(data));
        }
    }

    public interface Answer<T> {
        T from(Intent data);
    }
}
