package com.brirotix.proto;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobile credentials as register, reset, bind and sign-up send them: the account, the captcha and SMS codes, and the password (authorcode is its encryption).
 */
public class AccountPasswordData {
    String username;

    public void setUsername(String username) {
        this.username = username;
    }

    String captcha_code;

    public void setCaptcha_code(String captcha_code) {
        this.captcha_code = captcha_code;
    }

    String code;

    public void setCode(String code) {
        this.code = code;
    }

    String password;

    public void setPassword(String password) {
        this.password = password;
    }

    String authorcode;

    public void setAuthorcode(String authorcode) {
        this.authorcode = authorcode;
    }

    String full_name;

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    /** The fields under their JSON names, as the passport actions send them. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(new Gson().toJson(this));
    }
}
