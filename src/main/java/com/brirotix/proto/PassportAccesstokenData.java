package com.brirotix.proto;

/**
 * The passport session of a login: openid, the unique openid and the access token.
 */
public class PassportAccesstokenData {
    String openid;

    public String getOpenid() {
        return openid;
    }

    String openid_uniq;

    public String getOpenid_uniq() {
        return openid_uniq;
    }

    String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
