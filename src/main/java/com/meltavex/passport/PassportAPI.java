/*
 * Bridges the app's account features to a native passport layer. Each request method builds a JSON
 * payload, usually with the configured platform, and passes it to a native function along with an
 * action tag. Results that arrive through onActionResponse are posted to the UI thread and
 * delivered to listeners registered per action in a shared static map. If a host login or logout
 * notification has no listener, a failure is reported back to native. Query methods return native
 * strings directly, a shared Gson decodes generic PassportRsp responses, and other entry points
 * start the login, share and profile-editing activities.
 */
package com.meltavex.passport;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brirotix.api.IPassportSDK;
import com.brirotix.platform.PlatformEngine;
import com.brirotix.platform.PlatformWrapper;
import com.brirotix.proto.AccountFacebookData;
import com.brirotix.proto.AccountHuaweiData;
import com.brirotix.proto.AccountPasswordData;
import com.brirotix.proto.AccountTwitterData;
import com.brirotix.proto.AccountWechatData;
import com.brirotix.proto.AccountWeiboData;
import com.brirotix.proto.PassportRsp;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.base.PlatformApplication;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportAPI implements IPassportSDK {
    /**
     * Shared by fromJson and every OnResultListener, so responses are decoded by a single Gson
     * instance.
     */
    private static Gson sGson = new Gson();


    /**
     * Maps an action name to the listeners for it. Copy-on-write lists let a dispatch loop keep
     * iterating while listeners register or unregister, because each loop walks a snapshot of the
     * list.
     */
    private static Map<String, CopyOnWriteArrayList<IActionListener>> mActionLisenterMap
            = new HashMap<>();

    public static void onResponse(int context, String javascript) {
    }

    /**
     * Native passport entry points. Most take an action tag such as action_bind plus a JSON string
     * built by the methods below, and the String-returning ones answer synchronously.
     */
    static native boolean native_action_get_is_login();

    static native String native_action_login_check(String ctx);

    static native String native_action_dump_store();

    static native String native_action_get_other_profiles(String platform, String uuids);

    static native void native_action_account_login(String proto, String json);

    static native void native_action_signup_login_bind(String proto,String json);

    static native void native_action_host_login(String proto, boolean succ);

    static native void native_action_host_logout(String proto, boolean succ);

    static native void native_action_account_logout(String proto, String json);

    static native String native_action_get_iddlist(String ctx);

    static native void native_action_account_bind(String proto, String json);

    static native void native_action_account_unbind(String proto, String json);

    static native void native_action_account_exist(String proto, String json);

    static native void native_action_register(String proto, String json);

    static native String native_action_get_thirdparty_apps(String proto);

    static native String native_action_get_account_profile(String proto,String json);

    static native void native_action_modify_nickname(String proto, String json);

    static native void native_action_modify_headimage(String proto, String json);

    static native String native_get_saved_openid();

    static native void native_set_server_url(String url);

    static native String native_get_server_url();

    static native void native_action_sms_generate(String action, String json);

    static native void native_action_reset_password(String action, String json);

    static native void native_action_captcha_generate(String proto, String json);

    static native void native_action_captcha_verify(String proto, String json);

    /**
     * The payload describes the upload, while the raw bytes and their count travel as separate
     * arguments.
     */
    static native void native_action_upload(String proto, String json, byte[] data, int size);

    static native String native_sign(String rand, String platform);

    private static PassportAPI sInstance;

    private PassportAPI() {
    }

    /**
     * Creates the single instance lazily, with a second null check under the class lock, so that
     * concurrent first callers agree on one object.
     */
    public static PassportAPI getInstance() {
        if (null == sInstance) {
            synchronized (PassportAPI.class) {
                if (null == sInstance) {
                    sInstance = new PassportAPI();
                }
            }
        }
        return sInstance;
    }

    public static void setServerUrl(String endpoint) {
        native_set_server_url(endpoint);
    }

    public static String getServerUrl() {
        // Blocks until the platform engine reports it is initialized before reading the URL.
        // setServerUrl does no such wait and writes straight to native.
        PlatformEngine.wait_platform_initialized();
        return native_get_server_url();
    }

    public static String sign(String rand, String platform) {
        return native_sign(rand, platform);
    }

    public static String getOpenid() {
        return native_get_saved_openid();
    }

    /**
     * Builds a ParameterizedType by hand so that Gson can decode generic targets that erasure
     * would lose. For example, fromJson(s, PassportRsp.class, Foo.class) decodes s as
     * PassportRsp<Foo>. The owner is null because the type is treated as top-level, and the result
     * is an unchecked cast to whatever T the caller expects.
     */
    public static <T> T fromJson(String str, Class raw, Type... args) {
        ParameterizedType rootType = new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
        return sGson.fromJson(str, rootType);
    }

    /**
     * Fallback used only when no listener handled an action. Host login and logout notifications
     * are answered with false through the same calls a host would make, and every other action is
     * dropped.
     */
    private void onDefaultActionResponse(String action, String json) {
        if ("notify_host_login".equals(action)) {
            hostLoginResult(false);
        } else if ("notify_host_logout".equals(action)) {
            hostLogoutResult(false);
        }
    }

    public static void onActionResponse(final String action, final String json) {
        // Posting to the UI handler means listeners always run on the main thread, in registration
        // order, after this method has already returned.
        PlatformApplication.get_instance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean no_lisenter_found = true;
                if (mActionLisenterMap.containsKey(action)) {
                    CopyOnWriteArrayList<IActionListener> list = mActionLisenterMap.get(action);
                    for (IActionListener l : list) {
                        l.onActionResult(json);
                    }
                    // An empty list counts as no listener, so the default failure reply still
                    // fires.
                    if (list.size() != 0) {
                        no_lisenter_found = false;
                    }
                }

                // Without registered listeners, host notifications are answered with a failure
                if (no_lisenter_found) {
                    getInstance().onDefaultActionResponse(action, json);
                }
            }
        });
    }

    /**
     * Forwards the response only when its code is 3001 or 3008, and then only to
     * notify_host_logout listeners. Unlike onActionResponse, this runs on the caller's thread and
     * has no default reply when nobody listens. JSON that is malformed or has no integer code only
     * prints a stack trace.
     */
    public static void deal_with_signature_invalid(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            String action = "notify_host_logout";
            if ((code == 3001
                    || code == 3008)) {
                if (mActionLisenterMap.containsKey(action)) {
                    CopyOnWriteArrayList<IActionListener> list = mActionLisenterMap.get(action);
                    for (IActionListener l : list) {
                        l.onActionResult(json);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract static class OnResultListener<T> implements IRequestListener {
        private Class clazz;

        public OnResultListener(Class clazz) {
            this.clazz = clazz;
        }

        @Override
        public void onResponse(String json) {
            ParameterizedType rootType = type(PassportRsp.class, clazz);
            // Gson yields null for null or empty input, which the branch below turns into the
            // -1001 error.
            PassportRsp<T> rsp = sGson.fromJson(json, rootType);
            // The hook runs before onSuccess or onError and can receive null, so overrides must
            // check for it.
            handleResponse(rsp);
            if (rsp == null) {
                onError(-1001, "Unknown error");
            } else if (rsp.getCode() == 0) {
                onSuccess(rsp.getData());
            } else {
                onError(rsp.getCode(), rsp.getPrompt());
            }
        }

        /**
         * Applies the same dispatch to an already-decoded response, but skips the handleResponse
         * hook.
         */
        public void onResponse(PassportRsp<T> rsp) {
            if (rsp == null) {
                onError(-1001, "Unknown error");
            } else if (rsp.getCode() == 0) {
                onSuccess(rsp.getData());
            } else {
                onError(rsp.getCode(), rsp.getPrompt());
            }
        }

        /**
         * Same hand-built parameterized type as fromJson. For example, type(PassportRsp.class,
         * clazz) describes PassportRsp<clazz>.
         */
        ParameterizedType type(Class raw, Type... args) {
            return new ParameterizedType() {
                @Override
                public Type getRawType() {
                    return raw;
                }

                @Override
                public Type[] getActualTypeArguments() {
                    return args;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }
            };
        }

        protected void handleResponse(PassportRsp<T> rsp) {
        }

        public abstract void onSuccess(T data);

        public abstract void onError(int code, String message);
    }

    @Override
    public void registerActionListerner(String action, IActionListener listener) {
        // An empty action or a null listener is ignored silently.
        if (TextUtils.isEmpty(action) || null == listener) {
            return;
        }
        CopyOnWriteArrayList<IActionListener> tmp_list = mActionLisenterMap.get(action);
        // The first registration for an action creates its list. After that, a listener that is
        // already present is not added twice, so it receives each response once.
        if (null == tmp_list) {
            tmp_list = new CopyOnWriteArrayList<>();
            tmp_list.add(listener);
            mActionLisenterMap.put(action, tmp_list);
        } else if (!tmp_list.contains(listener)) {
            tmp_list.add(listener);
        }
    }

    @Override
    public void unregisterActionListerner(String action, IActionListener listener) {
        if (TextUtils.isEmpty(action) || null == listener) {
            return;
        }
        CopyOnWriteArrayList<IActionListener> tmp_list = mActionLisenterMap.get(action);
        if (null != tmp_list) {
            tmp_list.remove(listener);
            // Drops the emptied list so that the map keeps no key without listeners, and a later
            // registration creates a fresh one.
            if (tmp_list.size() == 0) {
                mActionLisenterMap.remove(action);
            }
        }
    }

    /**
     * Opens the login screen. If the activity cannot be started, the ActivityNotFoundException is
     * swallowed without logging, so the caller gets no signal.
     */
    public void login(Context ctx, boolean bone_click_register) {
        Intent i = LoginActivity.newIntent(ctx, bone_click_register);
        try {
            ctx.startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void share(Context ctx, String plat, String title, String summary,
                      String url, String img_url) {
        Intent i = ShareActivity.newIntent(ctx, title, summary, url, img_url, plat);
        try {
            ctx.startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Unlike login and share, a failed start here is logged.
     */
    public void show_modify_nickname(final Context ctx, String nickname) {
        Intent i = ModifyNickNameActivity.newIntent(ctx, nickname);
        try {
            ctx.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void show_modify_headimg(final Context ctx, String head_url, boolean can_changed) {
        Intent i = ModifyHeadimgActivity.newIntent(ctx, head_url, can_changed);
        try {
            ctx.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The third-party app methods delegate to the PassportThirdApp singleton, which reports back
     * through cb.
     */
    public void bind_third_app(final Context ctx, String app_id, PassportThirdApp.OnPassportThirdAppListener cb) {
        PassportThirdApp.get_instance().bind(ctx, app_id, cb);
    }

    public void unbind_third_app(Context ctx, String app_id, PassportThirdApp.OnPassportThirdAppListener cb) {
        PassportThirdApp.get_instance().unbind(app_id, cb);
    }

    public void get_third_party_apps(Context ctx, PassportThirdApp.OnPassportThirdAppListener cb) {
        PassportThirdApp.get_instance().get_third_party_apps(cb);
    }

    @Override
    public String getOtherProfiles(String uuids) {
        // The uuids string is passed to native exactly as given, and the native result is returned
        // as a raw string.
        return native_action_get_other_profiles("action_get_other_profile", uuids);
    }

    @Override
    public boolean isLogin() {
        return native_action_get_is_login();
    }

    @Override
    public String accountLoginCheck() {
        return native_action_login_check("action_account_login_check");
    }

    @Override
    public String passportDump() {
        return native_action_dump_store();
    }

    /**
     * Password login. The raw password is never put in the payload: salt_password =
     * md5(encryption(password) + "|" + salt). For example, salt "1234" hashes
     * encryption(password) + "|1234". Login payloads put platform at the top level, whereas bind
     * payloads nest it in autho_info.
     */
    public void accountLogin(String account, String password, String salt) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "mobile");
            json.put("platform", PassportConfig.get_instance().get_platform());
            JSONObject password_info = new JSONObject();
            password_info.put("username", account);
            password_info.put("salt_password", PassportUtils.md5(PassportUtils.encryption(password) +
                    "|" + salt));
            json.put("password_info", password_info);
            native_action_account_login("action_account_login", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every third-party login overload has the same shape: a type tag, a top-level platform, and a
     * <type>_info object holding data.toJson(). Only the tag and the key name differ.
     */
    void accountLogin(AccountWechatData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "wechat");
            json.put("platform", PassportConfig.get_instance().get_platform());
            json.put("wechat_info", data.toJson());
            native_action_account_login("action_account_login", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void accountLogin(AccountHuaweiData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "huawei");
            json.put("platform", PassportConfig.get_instance().get_platform());
            json.put("huawei_info", data.toJson());
            native_action_account_login("action_account_login", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void accountLogin(AccountFacebookData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "facebook");
            json.put("platform", PassportConfig.get_instance().get_platform());
            json.put("facebook_info", data.toJson());
            native_action_account_login("action_account_login", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void accountLogin(AccountTwitterData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "twitter");
            json.put("platform", PassportConfig.get_instance().get_platform());
            json.put("twitter_info", data.toJson());
            native_action_account_login("action_account_login", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void accountLogin(AccountWeiboData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "weibo");
            json.put("platform", PassportConfig.get_instance().get_platform());
            json.put("weibo_info", data.toJson());
            native_action_account_login("action_account_login", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the host's own login outcome to native under the action_account_login tag.
     * onDefaultActionResponse also calls this with false when nobody handled notify_host_login.
     */
    @Override
    public void hostLoginResult(boolean result) {
        native_action_host_login("action_account_login", result);
    }

    @Override
    public void hostLogoutResult(boolean result) {
        // Counterpart for logout, which onDefaultActionResponse calls with false when nobody
        // handled notify_host_logout.
        native_action_host_logout("action_account_logout", result);
    }

    /**
     * Signs up, logs in and binds in one request. As in the bind payloads, the platform sits
     * inside autho_info, while type, the password data and the captcha account are top-level.
     */
    void signupLoginThenBind(String type, AccountPasswordData passwordData, String captchaAccount) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("type", type);
            json.put("autho_info", autho_info);
            json.put("password_info", passwordData.toJson());
            json.put("capatcha_username", captchaAccount);
            native_action_signup_login_bind("action_signup_login_bind", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAccountProfile() {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("autho_info", autho_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This native call sits outside the try block. It runs even when building the payload
        // fails, in which case it receives whatever was added before the exception.
        return native_action_get_account_profile("action_get_account_profile", json.toString());
    }

    /**
     * Logout sends only autho_info with the platform, under the action_account_logout tag.
     */
    public void accountLogout() {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("autho_info", autho_info);
            native_action_account_logout("action_account_logout", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to the platform data repository rather than the native passport functions, and answers
     * synchronously.
     */
    public String do_sync_get_data(String key, String param) {
        return PlatformWrapper.get_instance().get_data_repository().do_sync_get_data(key, param);
    }

    /**
     * A single shared callback routes repository results into onActionResponse. This lets async
     * repository actions reach the same per-action listeners and UI-thread dispatch as native
     * results.
     */
    static private IAsyncJsonCallback s_async_do_action_callback = new IAsyncJsonCallback() {
        @Override
        public void call(String action, String json) {
            onActionResponse(action, json);
        }
    };

    public void do_async_do_action(String action, String param) {
        PlatformWrapper.get_instance().get_data_repository().do_async_do_action(action, param,
                s_async_do_action_callback);
    }


    /**
     * Sent through the data repository, so its result reaches listeners registered for
     * action_account_delete. The salt and password are forwarded unchanged.
     */
    public void accountDelete(String username, String smsCode, String captchaCode, String salt, String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", smsCode);
            json.put("mobile", username);
            json.put("captcha_code", captchaCode);
            json.put("salt", salt);
            json.put("password", password);
            do_async_do_action("action_account_delete", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the native answer as a raw JSON string, which callers must parse themselves.
     */
    String getThirdpartyApps() {
       return native_action_get_thirdparty_apps("action_get_thirdparty_apps");
    }

    public String getIddList() {
        return native_action_get_iddlist("action_get_iddlist");
    }

    /**
     * Both profile edits nest the platform in autho_info and add only the changed field. The
     * head-image edit also sends the caller's md5 string.
     */
    void accountModifyNickname(String nickname) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("autho_info", autho_info);
            json.put("nick_name", nickname);
            native_action_modify_nickname("action_modify_nickname", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void accountModifyHeadimage(String headImgUrl, String md5) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("autho_info", autho_info);
            json.put("head_url", headImgUrl);
            json.put("headimg_md5", md5);
            native_action_modify_headimage("action_modify_headimage", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a mobile account using the password data together with the account that received the
     * captcha.
     */
    void accountBind(AccountPasswordData data, String captchaAccount) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("autho_info", autho_info);
            json.put("type", "mobile");
            json.put("password_info", data.toJson());
            json.put("capatcha_username", captchaAccount);
            native_action_account_bind("action_bind", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bind overloads mirror the third-party login payloads, except that the platform is nested
     * in autho_info instead of sitting at the top level.
     */
    void accountBind(AccountWechatData data) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("type", "wechat");
            json.put("autho_info", autho_info);
            json.put("wechat_info", data.toJson());
            native_action_account_bind("action_bind", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void accountBind(AccountHuaweiData data) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("type", "huawei");
            json.put("autho_info", autho_info);
            json.put("huawei_info", data.toJson());
            native_action_account_bind("action_bind", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void accountBind(AccountFacebookData data) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("type", "facebook");
            json.put("autho_info", autho_info);
            json.put("facebook_info", data.toJson());
            native_action_account_bind("action_bind", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void accountBind(AccountTwitterData data) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("type", "twitter");
            json.put("autho_info", autho_info);
            json.put("twitter_info", data.toJson());
            native_action_account_bind("action_bind", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void accountBind(AccountWeiboData data) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("type", "weibo");
            json.put("autho_info", autho_info);
            json.put("weibo_info", data.toJson());
            native_action_account_bind("action_bind", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type string alone selects which binding to remove.
     */
    void accountUnbind(String type) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("autho_info", autho_info);
            json.put("type", type);
            native_action_account_unbind("action_unbind", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void generateSms(String uuid, String captchaCode, String mobile, String tplId) {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("code", captchaCode);
            json.put("mobile", mobile);
            json.put("tpl_id", tplId);
            native_action_sms_generate("action_generate_sms", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the username is sent. The answer arrives under action_get_account_exist, not as a
     * return value.
     */
    @Override
    public void accountExist(String username) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            native_action_account_exist("action_get_account_exist", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration places the platform at the top level, as password login does, rather than
     * nesting it in autho_info.
     */
    public void accountRegister(AccountPasswordData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "mobile");
            json.put("platform", PassportConfig.get_instance().get_platform());
            json.put("password_info", data.toJson());
            native_action_register("action_register", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload carries only the password data, with no platform or autho_info.
     */
    public void resetPassword(AccountPasswordData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("password_info", data.toJson());
            native_action_reset_password("action_reset_password",json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void generateCaptcha(String account) {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            native_action_captcha_generate("action_generate_captcha", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same uuid and code keys that generateSms sends.
     */
    @Override
    public void verifyCaptcha(String uuid, String captcha) {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("code", captcha);
            native_action_captcha_verify("action_verify_captcha", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the file metadata as JSON and the bytes separately, with with_data set to true. The
     * size is passed independently of the array, so the caller must keep the two consistent. The
     * resource type is the fixed string shown.
     */
    void upload(String ext, byte[] bytes, int size) {
        JSONObject json = new JSONObject();
        try {
            JSONObject autho_info = new JSONObject();
            autho_info.put("platform", PassportConfig.get_instance().get_platform());
            json.put("autho_info", autho_info);
            json.put("with_data", true);
            json.put("ext", ext);
            json.put("resource_type", "avator");
            native_action_upload("action_upload", json.toString(), bytes, size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
