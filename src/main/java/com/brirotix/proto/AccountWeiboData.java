package com.brirotix.proto;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo account after authorization, taken from its OAuth2 token.
 */
public class AccountWeiboData {
    String uid;
    String access_token;
    String refresh_token;
    long expires_time;

    public AccountWeiboData(Oauth2AccessToken token) {
        uid = token.getUid();
        access_token = token.getAccessToken();
        refresh_token = token.getRefreshToken();
        expires_time = token.getExpiresTime();
    }

    /** The fields under their JSON names, as the passport actions send them. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(new Gson().toJson(this));
    }
}
