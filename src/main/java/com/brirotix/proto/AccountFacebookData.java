package com.brirotix.proto;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook account after login: its token, its expiry time and the user.
 */
public class AccountFacebookData {
    String user_id;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    String name;

    public void setName(String name) {
        this.name = name;
    }

    String access_token;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    long expires_in;

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    /** The fields under their JSON names, as the passport actions send them. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(new Gson().toJson(this));
    }
}
