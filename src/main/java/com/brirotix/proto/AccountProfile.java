/*
 * A plain bean of the account profile, with a getter and a setter for each field, and no method
 * does more than read or write its own field. The current nickname and head image each come with a
 * flag saying whether they may be changed. A pending new_ nickname and head image each carry a
 * state number. The remaining fields hold contact details and the bound accounts.
 */
package com.brirotix.proto;

/**
 * The logged-in account's profile and the accounts bound to it. The display fields are set by the screens, not sent.
 */
public class AccountProfile {
    String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    String head_url;

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    /**
     * Goes with head_url; new_headimg_md5 is the same value for the pending image.
     */
    String headimg_md5;

    public String getHeadimg_md5() {
        return headimg_md5;
    }

    public void setHeadimg_md5(String headimg_md5) {
        this.headimg_md5 = headimg_md5;
    }

    /**
     * False when never set, so a profile that lacks it reads as not changeable;
     * headimg_can_changed works the same way.
     */
    boolean nick_name_can_changed;

    public boolean getNick_name_can_changed() {
        return nick_name_can_changed;
    }

    public void setNick_name_can_changed(boolean nick_name_can_changed) {
        this.nick_name_can_changed = nick_name_can_changed;
    }

    boolean headimg_can_changed;

    public boolean getHeadimg_can_changed() {
        return headimg_can_changed;
    }

    public void setHeadimg_can_changed(boolean headimg_can_changed) {
        this.headimg_can_changed = headimg_can_changed;
    }

    String new_nickname;

    public String getNew_nickname() {
        return new_nickname;
    }

    public void setNew_nickname(String new_nickname) {
        this.new_nickname = new_nickname;
    }

    /**
     * Reads as 0, the int default, until a caller sets it.
     */
    int new_nickname_state;

    public int getNew_nickname_state() {
        return new_nickname_state;
    }

    public void setNew_nickname_state(int new_nickname_state) {
        this.new_nickname_state = new_nickname_state;
    }

    String new_head_url;

    public String getNew_head_url() {
        return new_head_url;
    }

    public void setNew_head_url(String new_head_url) {
        this.new_head_url = new_head_url;
    }

    String new_headimg_md5;

    public String getNew_headimg_md5() {
        return new_headimg_md5;
    }

    public void setNew_headimg_md5(String new_headimg_md5) {
        this.new_headimg_md5 = new_headimg_md5;
    }

    /**
     * Like new_nickname_state, it reads as 0 until set.
     */
    int new_headimg_state;

    public int getNew_headimg_state() {
        return new_headimg_state;
    }

    public void setNew_headimg_state(int new_headimg_state) {
        this.new_headimg_state = new_headimg_state;
    }

    /**
     * phone_number and mobile are separate fields; setting one leaves the other unchanged.
     */
    String phone_number;

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * wechat through huawei hold the bound third-party accounts, named as in AccountBindData, but
     * nothing here keeps them in step with an AccountBindData.
     */
    String wechat;

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    String weibo;

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    String facebook;

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    String twitter;

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    String huawei;

    public String getHuawei() {
        return huawei;
    }

    public void setHuawei(String huawei) {
        this.huawei = huawei;
    }

    /**
     * This class never derives it from nickname or new_nickname; it stays null until a caller sets
     * it.
     */
    String displayNickname;

    public String getDisplayNickname() {
        return displayNickname;
    }

    public void setDisplayNickname(String displayNickname) {
        this.displayNickname = displayNickname;
    }

    /**
     * Likewise never derived from head_url or new_head_url; null until set.
     */
    String displayHeadurl;

    public String getDisplayHeadurl() {
        return displayHeadurl;
    }

    public void setDisplayHeadurl(String displayHeadurl) {
        this.displayHeadurl = displayHeadurl;
    }
}
