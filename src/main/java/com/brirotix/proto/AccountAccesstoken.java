/*
 * Groups an access token, a bind list and login data, each with a getter and setter; fields are
 * package-private, so classes in this package may also set them directly.
 */
package com.brirotix.proto;

public class AccountAccesstoken{
    PassportAccesstokenData access_token;

    public PassportAccesstokenData getAccesstoken() {
        return access_token;
    }

    public void setAccesstoken(PassportAccesstokenData access_token) {
        this.access_token = access_token;
    }

    AccountBindData bindlist;

    public AccountBindData getBindlist() {
        return bindlist;
    }

    public void setBindlist(AccountBindData bindlist) {
        this.bindlist = bindlist;
    }

    AccountLoginData login_data;

    public AccountLoginData getLoginData() {
        return login_data;
    }
    public void setLoginData(AccountLoginData login_data) {
        this.login_data = login_data;
    }
}
