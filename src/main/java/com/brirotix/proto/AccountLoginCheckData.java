/*
 * Login check result: islogin and isRequesting are private with getters only, so outside code can
 * change only the bind list.
 */
package com.brirotix.proto;

public class AccountLoginCheckData {
    private boolean islogin;
    public boolean islogin(){
        return islogin;
    }

    private boolean isRequesting;
    public boolean isRequesting(){
        return isRequesting;
    }

    private AccountBindData bindlist;

    public AccountBindData getBindlist() {
        return bindlist;
    }

    public void setBindlist(AccountBindData bindlist) {
        this.bindlist = bindlist;
    }
}
