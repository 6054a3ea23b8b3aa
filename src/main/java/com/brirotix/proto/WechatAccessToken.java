/*
 * A read-only reply of the WeChat token exchange with getters only, so deserialization sets its
 * fields; errmsg carries the text that goes with a nonzero errcode.
 */
package com.brirotix.proto;

/**
 * WeChat's answer to the code-for-token exchange; errcode is 0 on success.
 */
public class WechatAccessToken {
    /**
     * An absent errcode reads as 0, the same as success, so a reply without the field counts as
     * successful.
     */
    int errcode;

    public int getErrcode() {
        return errcode;
    }

    String errmsg;

    public String getErrmsg() {
        return errmsg;
    }

    String access_token;

    public String getAccess_token() {
        return access_token;
    }

    long expires_in;

    public long getExpires_in() {
        return expires_in;
    }

    String refresh_token;

    public String getRefresh_token() {
        return refresh_token;
    }

    String openid;

    public String getOpenid() {
        return openid;
    }

    String scope;

    public String getScope() {
        return scope;
    }

    String unionid;

    public String getUnionid() {
        return unionid;
    }
}
