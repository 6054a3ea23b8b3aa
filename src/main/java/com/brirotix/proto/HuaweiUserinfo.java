package com.brirotix.proto;

/**
 * Huawei's user info; error is empty on success.
 */
public class HuaweiUserinfo {
    String error;

    public String getError() {
        return error;
    }

    String openID;

    public String getOpenID() {
        return openID;
    }

    String mobileNumber;

    public String getMobileNumber() {
        return mobileNumber;
    }
}
