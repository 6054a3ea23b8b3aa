/*
 * Stand-in for the Weibo SDK: the signed-in user's OAuth 2 token.
 */
package com.sina.weibo.sdk.auth;

/**
 * Holds the four values given to its constructor.
 */
public class Oauth2AccessToken {
    private final String mUid;
    private final String mAccessToken;
    private final String mRefreshToken;
    private final long mExpiresTime;

    public Oauth2AccessToken(String uid, String accessToken, String refreshToken, long expiresTime) {
        mUid = uid;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mExpiresTime = expiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
