/*
 * Holds the WeChat token and profile fields, set one by one after authorization, and turns them
 * into a JSONObject through Gson. The keys are the field names as written, so those names are part
 * of the format that is sent.
 */
package com.brirotix.proto;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WeChat account after authorization: its token and user info.
 */
public class AccountWechatData {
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
     * A long, so an unset value is sent as 0 rather than left out.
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

    String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Also a primitive: an unset value is sent as 0.
     */
    int sex;

    public void setSex(int sex) {
        this.sex = sex;
    }

    String province;

    public void setProvince(String province) {
        this.province = province;
    }

    String city;

    public void setCity(String city) {
        this.city = city;
    }

    String country;

    public void setCountry(String country) {
        this.country = country;
    }

    String headimgurl;

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    /** The fields under their JSON names, as the passport actions send them. */
    public JSONObject toJson() throws JSONException {
        // Gson renders the object as text and org.json parses that text back; fields left null are
        // missing from the result because Gson omits nulls by default.
        return new JSONObject(new Gson().toJson(this));
    }
}
