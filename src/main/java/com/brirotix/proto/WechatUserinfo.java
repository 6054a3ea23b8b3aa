/*
 * A read-only WeChat profile reply with getters only, so a deserializer fills its fields.
 */
package com.brirotix.proto;

/**
 * WeChat's user info; errcode is 0 on success.
 */
public class WechatUserinfo {
    /**
     * As in WechatAccessToken, a missing errcode reads as 0 and looks like success.
     */
    int errcode;

    public int getErrcode() {
        return errcode;
    }

    String openid;

    public String getOpenid() {
        return openid;
    }

    String unionid;

    public String getUnionid() {
        return unionid;
    }

    String nickname;

    public String getNickname() {
        return nickname;
    }

    /**
     * An int here, and AccountWechatData.setSex takes an int, so the value can be copied across
     * unchanged.
     */
    int sex;

    public int getSex() {
        return sex;
    }

    String province;

    public String getProvince() {
        return province;
    }

    String city;

    public String getCity() {
        return city;
    }

    String country;

    public String getCountry() {
        return country;
    }

    String headimgurl;

    public String getHeadimgurl() {
        return headimgurl;
    }
}
