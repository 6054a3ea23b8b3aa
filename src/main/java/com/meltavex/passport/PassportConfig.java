/*
 * Holds the app's passport settings in one shared instance and answers lookups from a fastjson
 * object. init_project_config stores the whole object and pulls out its passport_config and
 * enabled_third_party sections. Every getter reads from those fields, so init_project_config must
 * run before any of them. Passport-level values come from the passport_config section, while
 * provider credentials and server bases are read from the top level. A few lookups substitute
 * defaults when a key is absent.
 */
package com.meltavex.passport;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public class PassportConfig {
    private JSONObject config;
    private JSONObject passport_config;
    private JSONObject enabled_third_party;

    /**
     * Created lazily by get_instance and shared by every caller; it holds settings only after
     * init_project_config has run.
     */
    private static PassportConfig sInstance;

    public static PassportConfig get_instance(){
        if(sInstance == null){
            synchronized (PassportConfig.class){
                if(sInstance == null)
                    sInstance = new PassportConfig();
            }
        }

        return sInstance;
    }

    /**
     * Replaces any earlier settings. The two sections are looked up once here, so the section
     * getters read these captured objects rather than looking them up in config again.
     */
    public void init_project_config(JSONObject config) {
        this.config = config;

        this.passport_config = this.config.getJSONObject("passport_config");
        this.enabled_third_party = this.config.getJSONObject("enabled_third_party");
    }

    public Boolean is_enabled_third_party(String third_party) {
        // A provider absent from the section yields null here and is reported as disabled. For
        // example, asking for "twitter" when only "wechat" is listed gives false.
        Boolean enable = this.enabled_third_party.getBoolean(third_party);

        return enable == null ? false : enable;
    }

    public String get_platform() {
        return this.passport_config.getString("passport_platform");
    }

    public String get_redirect_uri(Context context) {
        return this.passport_config.getString("passport_redirect_uri");
    }

    public String get_state(Context context) {
        return this.passport_config.getString("passport_state");
    }

    public String get_bundle_id(Context context) {
        return this.passport_config.getString("passport_bundle_id");
    }
    public String get_passport_appid(Context context) {
        return this.passport_config.getString("passport_appid");
    }

    public String get_passport_appsecret(Context context) {
        return this.passport_config.getString("passport_appsecret");
    }

    public String get_passport_server_url(Context context) {
        return this.passport_config.getString("passport_server_url");
    }

    public String get_passport_webview_user_agent() {
        String user_agent = this.passport_config.getString("passport_webview_user_agent");

        // A missing value becomes an empty string, so callers can use the result without a null
        // check.
        return user_agent != null ? user_agent : "";
    }

    public String get_passport_app_terms_desc() {
        String desc = this.passport_config.getString("passport_app_terms_desc");

        return desc != null ? desc : "";
    }

    public boolean is_in_safety_mode() {
        String desc = this.passport_config.getString("in_safety_mode");
        // An absent setting counts as safety mode on. Only the exact lower-case text "true"
        // enables it, so "TRUE" or "false" both give false.
        if (desc == null)
            desc = "true";


        return "true".equals(desc);
    }

    /**
     * From here on, provider credentials are read from the top level of the configuration, not
     * from inside passport_config.
     */
    public String get_wechat_appid(Context context) {
        return this.config.getString("wechat_appid");
    }

    public String get_wechat_appsecret(Context context) {
        return this.config.getString("wechat_appsecret");
    }

    public String get_huawei_appid(Context context) {
        return this.config.getString("huawei_appid");
    }

    public String get_huawei_appsecret(Context context) {
        return this.config.getString("huawei_appsecret");
    }

    public String get_facebook_appid(Context context) {
        return this.config.getString("facebook_appid");
    }

    public String get_facebook_login_scheme(Context context) {
        return this.config.getString("facebook_login_scheme");
    }

    public String get_twitter_appid(Context context) {
        return this.config.getString("twitter_appid");
    }

    public String get_twitter_appsecret(Context context) {
        return this.config.getString("twitter_appsecret");
    }

    public String get_weibo_appid(Context context) {
        return this.config.getString("weibo_appid");
    }

    public String get_weibo_appsecret(Context context) { return this.config.getString("weibo_appsecret"); }

    public String get_weibo_redirect_url(Context context) { return this.config.getString("weibo_redirect_url"); }

    /**
     * Always returns an empty scope, whatever the configuration holds.
     */
    public String get_weibo_scope(Context context) { return ""; }

    /**
     * Bases of the provider servers that the WeChat and Huawei handlers call; a setting of the
     * same name points them elsewhere, otherwise the providers' own hosts are used.
     */
    public String get_wechat_api_base() {
        return get_server_base("wechat_api_base", "https://api.weixin.qq.com");
    }

    public String get_huawei_oauth_base() {
        return get_server_base("huawei_oauth_base", "https://oauth-login.cloud.huawei.com");
    }

    public String get_huawei_account_base() {
        return get_server_base("huawei_account_base", "https://account-dra.platform.hicloud.com");
    }

    /**
     * Only a missing key or a null value falls back to default_base; any other string is returned
     * unchanged. For example, setting wechat_api_base to a test host replaces the WeChat host
     * entirely.
     */
    private String get_server_base(String key, String default_base) {
        String base = this.config.getString(key);
        return base != null ? base : default_base;
    }
}
