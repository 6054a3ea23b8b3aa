/*
 * Read-only holder of openid, platform, timestamp and sign; no setters exist, so values come only
 * from code in this package.
 */
package com.brirotix.proto;

public class AccountAuthorizeData {
    String openid;
    String platform;
    long timestamp;
    String sign;

    public String getOpenid() {
        return openid;
    }

    public String getPlatform() {
        return platform;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
