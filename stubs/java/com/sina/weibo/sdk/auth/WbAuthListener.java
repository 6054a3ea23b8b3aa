/*
 * Stand-in for the Weibo SDK: the outcome of a sign-in.
 */
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onCancel();

    void onError(UiError error);
}
