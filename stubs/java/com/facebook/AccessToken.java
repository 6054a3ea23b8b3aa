/*
 * Stand-in for the Facebook SDK (a sign-in and share service): the signed-in user's access token.
 */
package com.facebook;

import java.util.Date;

/**
 * The current token lives only in memory, unlike the Facebook SDK, which also persists it.
 */
public final class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String userId, Date expires) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Date getExpires() {
        return mExpires;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }
}
