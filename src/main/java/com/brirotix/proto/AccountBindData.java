package com.brirotix.proto;

/**
 * The accounts bound to a passport account: the mobile and each third-party account (empty when
 * not bound).
 */
public class AccountBindData {
    String mobile;
    String wechat;
    String weibo;
    String facebook;
    String twitter;
    String huawei;

    public String getMobile() {
        return mobile;
    }

    public String getWechat() {
        return wechat;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getHuawei() {
        return huawei;
    }

    public boolean isBindMobile() {
        return mobile != null && !mobile.isEmpty();
    }

    /**
     * The type of the first bound third-party account, e.g. "wechat", or "" when none is bound.
     */
    public String getValidSnsType() {
        String[][] bound = {{"wechat", wechat}, {"weibo", weibo}, {"facebook", facebook}, {"twitter", twitter}, {"huawei", huawei}};
        for (String[] sns : bound) {
            if (sns[1] != null && !sns[1].isEmpty()) {
                return sns[0];
            }
        }
        return "";
    }
}
