/*
 * Collects a Huawei login's token and profile through setters and serializes them with Gson into a
 * JSONObject. The field names themselves are the JSON keys, so renaming a field changes what is
 * sent.
 */
package com.brirotix.proto;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Huawei account after authorization: its token and user info.
 */
public class AccountHuaweiData {
    String openid;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    String unionid;

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    String access_token;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * Sent exactly as set, with no unit conversion.
     */
    long access_token_expiration;

    public void setAccess_token_expiration(long access_token_expiration) {
        this.access_token_expiration = access_token_expiration;
    }

    String refresh_token;

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    String scope;

    public void setScope(String scope) {
        this.scope = scope;
    }

    String display_name;

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    /**
     * A primitive, so it is written as 0 when never set, whereas unset String fields are left out
     * because Gson skips nulls by default.
     */
    int gender;

    public void setGender(int gender) {
        this.gender = gender;
    }

    String country_code;

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    String headimgurl;

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    String phone_number;

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    /** The fields under their JSON names, as the passport actions send them. */
    public JSONObject toJson() throws JSONException {
        // Gson writes the fields to a JSON string, and org.json then parses that text into a
        // JSONObject.
        return new JSONObject(new Gson().toJson(this));
    }
}
