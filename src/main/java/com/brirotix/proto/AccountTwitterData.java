package com.brirotix.proto;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Twitter account after login: its OAuth token and the user.
 */
public class AccountTwitterData {
    String user_id;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    String screen_name;

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    String oauth_token;

    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    String oauth_token_secret;

    public void setOauth_token_secret(String oauth_token_secret) {
        this.oauth_token_secret = oauth_token_secret;
    }

    Long x_auth_expires;

    public void setX_auth_expires(Long x_auth_expires) {
        this.x_auth_expires = x_auth_expires;
    }

    /** The fields under their JSON names, as the passport actions send them. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(new Gson().toJson(this));
    }
}
