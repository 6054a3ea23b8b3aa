/*
 * Pairs access token data with bind data; both fields are package-private with public getters and
 * setters, so either may be null until set.
 */
package com.brirotix.proto;

public class AccountSignupLoginBind {
    PassportAccesstokenData accesstoken_data;

    public PassportAccesstokenData getAccesstoken_data() {
        return accesstoken_data;
    }

    public void setAccesstoken_data(PassportAccesstokenData accesstoken_data) {
        this.accesstoken_data = accesstoken_data;
    }

    AccountBindData bind_data;

    public AccountBindData getBind_data() {
        return bind_data;
    }

    public void setBind_data(AccountBindData bind_data) {
        this.bind_data = bind_data;
    }
}
