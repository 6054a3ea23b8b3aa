package com.brirotix.proto;

/**
 * One third-party provider the passport server offers: its code (wechat, weibo, ...) and name.
 */
public class ThirdpartyApp {
    String code;

    public String getCode() {
        return code;
    }

    String name;

    public String getName() {
        return name;
    }
}
