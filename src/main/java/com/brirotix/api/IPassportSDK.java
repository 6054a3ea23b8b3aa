/*
 * Declares a passport SDK contract built around string keys: action constants name requests and
 * their results, notify constants name events for the host, and both listener types deliver
 * results as JSON strings. Callers register an IActionListener per action key and later remove it
 * with the same key and listener pair. The remaining methods cover captcha and SMS steps, account
 * lookups and login state, with profile data returned as strings.
 */
package com.brirotix.api;

public interface IPassportSDK {
    /**
     * Receives a response, passed as one JSON string.
     */
    interface IRequestListener {
        void onResponse(String responseJson);
    }

    interface IActionListener {
        void onActionResult(String responseJson);
    }

    /**
     * Action keys: each value is the string given to registerActionListerner to choose which
     * results a listener receives.
     */
    String ACTION_UPLOAD = "action_upload";

    String ACTION_ACCOUNT_LOGOUT = "action_account_logout";
    String ACTION_ACCOUNT_GENERATE_CAPTCHA = "action_generate_captcha";
    String ACTION_ACCOUNT_VERIFY_CAPTCHA = "action_verify_captcha";
    String ACTION_ACCOUNT_GENERATE_SMS = "action_generate_sms";
    String ACTION_ACCOUNT_VERIFY_SMS = "action_verify_sms";
    String ACTION_ACCOUNT_REGISTER = "action_register";
    String ACTION_ACCOUNT_LOGIN = "action_account_login";
    String ACTION_ACCOUNT_LOGIN_CHECK = "action_account_login_check";
    String ACTION_GET_ACCOUNT_EXIST = "action_get_account_exist";
    String ACTION_ACCOUNT_UNBIND = "action_unbind";
    String ACTION_ACCOUNT_BIND = "action_bind";
    String ACTION_RESET_PASSWORD = "action_reset_password";
    String ACTION_GET_THIRDPARTY_APPS = "action_get_thirdparty_apps";
    String ACTION_GET_ACCOUNT_PROFILE = "action_get_account_profile";
    String ACTION_GET_OTHER_PROFILE = "action_get_other_profile";
    String ACTION_GET_ACCOUNT_SALT = "action_get_account_salt";
    String ACTION_ACCOUNT_MODIFY_NICKNAME = "action_modify_nickname";
    String ACTION_ACCOUNT_MODIFY_HEADIMAGE = "action_modify_headimage";
    String ACTION_ACCOUNT_DELETE = "action_account_delete";
    String ACTION_GET_IDDLIST = "action_get_iddlist";
    String ACTION_ACCOUNT_SIGNUP_LOGIN_BIND = "action_signup_login_bind";

    /**
     * Notify keys for events about the host's login, logout, profile change, account deletion and
     * access token expiry.
     */
    String NOTIFY_HOST_LOGIN = "notify_host_login";
    String NOTIFY_HOST_LOGOUT = "notify_host_logout";
    String NOTIFY_HOST_PROFILE_CHANGED = "notify_host_profile_changed";
    String NOTIFY_HOST_ACCOUNT_DELETE = "notify_host_account_delete";
    String NOTIFY_HOST_ACCESSTOKEN_EXPIRED = "notify_host_accesstoken_expired";

    String passportDump();
    void generateCaptcha(String account);
    void verifyCaptcha(String uuid, String captcha);
    void generateSms(String uuid, String captchaCode, String mobile, String tplId);
    void accountExist(String account);


    boolean isLogin();
    void hostLoginResult(boolean success);
    void hostLogoutResult(boolean success);

    void registerActionListerner(String action, IActionListener listener);
    void unregisterActionListerner(String action, IActionListener listener);

    String accountLoginCheck();
    String getAccountProfile();
    String getOtherProfiles(String uuids);

}
