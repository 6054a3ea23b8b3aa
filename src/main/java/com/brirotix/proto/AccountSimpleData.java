package com.brirotix.proto;

/**
 * An account as the exist check, register and reset answer it: the account, its salt, nickname and head image.
 */
public class AccountSimpleData {
    String account;

    public String getAccount() {
        return account;
    }

    String salt;

    public String getSalt() {
        return salt;
    }

    String nickname;

    public String getNickname() {
        return nickname;
    }

    String headimgurl;

    public String getHeadimgurl() {
        return headimgurl;
    }
    boolean is_exist;

    public boolean Is_exist() {
        return is_exist;
    }
}
