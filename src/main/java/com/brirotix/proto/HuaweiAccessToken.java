/*
 * A read-only reply with getters only and no setters or constructor arguments, so deserialization
 * fills its fields.
 */
package com.brirotix.proto;

/**
 * Huawei's answer to the code-for-token exchange; error is 0 on success.
 */
public class HuaweiAccessToken {
    int error;

    public int getError() {
        return error;
    }

    String error_description;

    public String getError_description() {
        return error_description;
    }

    String access_token;

    public String getAccess_token() {
        return access_token;
    }

    /**
     * Kept as received; a reply without the field reads as 0.
     */
    long expires_in;

    public long getExpires_in() {
        return expires_in;
    }

    String refresh_token;

    public String getRefresh_token() {
        return refresh_token;
    }

    String scope;

    public String getScope() {
        return scope;
    }
}
