/*
 * Wraps the Facebook SDK in a lazily created singleton for login and link sharing. The host
 * forwards Facebook activity results through onActivityResult to one CallbackManager. That manager
 * routes them to the login callback registered in the constructor or to share callbacks added with
 * registerCallback. authorize answers at once from a valid cached token, or starts a login whose
 * outcome reaches the stored listener later. Both paths build their result with getFacebookData.
 */
package com.meltavex.passport.third;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.brirotix.api.ShareType;
import com.brirotix.proto.AccountFacebookData;
import com.brirotix.proto.PassportRsp;
import com.meltavex.passport.PassportAPI;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PassportFacebookHandler {

    /**
     * Shared by the login callback and every share dialog registered through registerCallback.
     */
    private CallbackManager callbackManager;
    private static PassportFacebookHandler sInstance = null;
    /**
     * Set by authorize and read by the login callback, so authorize must run before a login result
     * arrives.
     */
    private PassportAPI.OnResultListener<AccountFacebookData> mAuthListener;
    /**
     * Held weakly; share callbacks skip notification once the listener has been collected.
     */
    private WeakReference<OnShareListener> mShareListener;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static PassportFacebookHandler getInstance() {
        if (sInstance == null) {
            synchronized (PassportFacebookHandler.class) {
                if (sInstance == null) {
                    sInstance = new PassportFacebookHandler();
                }
            }
        }

        return sInstance;
    }

    private PassportFacebookHandler() {
        callbackManager = CallbackManager.Factory.create();

        // Runs once per instance, so the login callback is registered once with LoginManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        Profile profile = Profile.getCurrentProfile();

                        AccountFacebookData accountFacebookData = getFacebookData(accessToken, profile);
                        if (accountFacebookData != null) {
                            mAuthListener.onSuccess(accountFacebookData);
                        } else {
                            // A login that succeeds but yields an unusable token is reported as
                            // error -1067.
                            mAuthListener.onError(-1067, "facebook access token invalid");
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation goes through onError with code -1065, not through a
                        // separate cancel callback.
                        mAuthListener.onError(-1065, "user cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        mAuthListener.onError(-1066, exception.getMessage());
                    }
                }
        );
    }

    /**
     * Must be called from the host Activity's onActivityResult, otherwise no login or share
     * callback fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A still-valid cached token returns success synchronously. Otherwise a login asking only for
     * public_profile begins, and its result comes back through the constructor's callback.
     */
    public void authorize(Activity activity, PassportAPI.OnResultListener<AccountFacebookData> listener) {
        mAuthListener = listener;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();

        AccountFacebookData accountFacebookData = getFacebookData(accessToken, profile);
        if (accountFacebookData != null) {
            mAuthListener.onSuccess(accountFacebookData);
        } else {
            List<String> permissionNeeds = Arrays.asList("public_profile");
            LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
        }
    }

    /**
     * Clears only the SDK's locally cached token and profile.
     */
    public void logout() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void setOnShareListener(OnShareListener listener) {
        mShareListener = new WeakReference<OnShareListener>(listener);
    }

    /**
     * Call before shareTo with the same dialog, so share results reach the share listener.
     */
    public void registerCallback(ShareDialog shareDialog) {
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                PassportRsp rsp = new PassportRsp();
                // Success is code 0 with an empty prompt.
                rsp.setCode(0);
                rsp.setPrompt("");
                if (mShareListener.get() != null) {
                    mShareListener.get().onSuccess(ShareType.SHARE_TYPE_FACEBOOK, rsp);
                }
            }

            @Override
            public void onCancel() {
                if (mShareListener.get() != null) {
                    mShareListener.get().onCancel(ShareType.SHARE_TYPE_FACEBOOK);
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mShareListener.get() != null) {
                    // Every SDK share error is reported with code -100 and the exception's
                    // message.
                    mShareListener.get().onError(ShareType.SHARE_TYPE_FACEBOOK, -100, e.getMessage());
                }
            }
        });
    }

    /**
     * Builds link content from the URL and description as a quote. If either canShow check fails,
     * it returns without showing anything or notifying a listener.
     */
    public void shareTo(Activity activity, ShareDialog shareDialog, final String link, String title, String desc, String thumbNail, final ShareType shareType) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setQuote(desc)
                    .build();
            if (shareDialog.canShow(shareLinkContent)) {
                shareDialog.show(shareLinkContent);
            }
        }
    }

    /**
     * Returns null unless the token has a non-empty user id and token string and a non-null,
     * unexpired expiry. The name is added only when a profile exists.
     */
    private AccountFacebookData getFacebookData(AccessToken accessToken, Profile profile) {
        if (accessToken != null) {
            if (!TextUtils.isEmpty(accessToken.getUserId()) && !TextUtils.isEmpty(accessToken.getToken())) {
                if (accessToken.getExpires() != null && !accessToken.isExpired()) {
                    AccountFacebookData accountFacebookData = new AccountFacebookData();
                    accountFacebookData.setAccess_token(accessToken.getToken());
                    // Stores the expiry as an absolute millisecond timestamp, not a remaining
                    // duration.
                    accountFacebookData.setExpires_in(accessToken.getExpires().getTime());
                    accountFacebookData.setUser_id(accessToken.getUserId());
                    if (profile != null) {
                        accountFacebookData.setName(profile.getName());
                    }
                    return accountFacebookData;
                }

            }
        }

        return null;
    }
}
