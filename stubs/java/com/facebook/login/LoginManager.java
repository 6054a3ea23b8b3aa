/*
 * Stand-in for the Facebook SDK: login with Facebook through the Facebook app's screen
 * (FacebookActivity); its result, passed to the CallbackManager, sets the current token and profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Requested permissions go on the intent, but this stub's screen never reads them, while the real
 * Facebook login asks the user to grant them.
 */
public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(FacebookActivity.LOGIN_REQUEST_CODE, (resultCode, data) ->
                FacebookActivity.deliver(resultCode, data, callback, answer -> {
                    AccessToken token = new AccessToken(answer.getStringExtra("facebook.token"),
                            answer.getStringExtra("facebook.user_id"), new Date(answer.getLongExtra("facebook.expires", 0)));
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(answer.getStringExtra("facebook.name")));
                    return new LoginResult(token);
                }));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                        .putExtra("facebook.action", "login")
                        .putStringArrayListExtra("facebook.permissions", new ArrayList<>(permissions)),
                FacebookActivity.LOGIN_REQUEST_CODE);
    }
}
