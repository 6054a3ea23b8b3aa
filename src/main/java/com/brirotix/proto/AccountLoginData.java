package com.brirotix.proto;

/**
 * How the account logged in: type is the sns type of the login (mobile, wechat, ...).
 */
public class AccountLoginData {
    String type;

    public String getType() {
        return type;
    }
}
