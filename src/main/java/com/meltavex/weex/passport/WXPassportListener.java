/*
 * Connects passport SDK action notifications to Weex JavaScript. GlobalInit sets up the passport
 * config and the platform application, then registers one listener per action name with
 * PassportAPI and a reverse-action callback with the data repository. Login and logout first go
 * through the repository's third_login_bind. Only when its reply has a status of zero or more does
 * the host report success to PassportAPI and send a map to each JSCallback in mCallbackList; a
 * login also answers, once, the callback stored by set_login_callback_in_command. All state is
 * static and shared, and registered keeps registration from being repeated until
 * unregisterListener resets it.
 */
package com.meltavex.weex.passport;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.util.CustomParamConfig;
import com.brirotix.api.IPassportSDK;
import com.brirotix.platform.PassportPlatformApplication;
import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountProfile;
import com.brirotix.proto.PassportAccesstokenData;
import com.brirotix.proto.PassportRsp;
import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.base.IAsyncReverseCallback;
import com.meltavex.base.PlatformApplication;
import com.meltavex.passport.PassportAPI;
import com.meltavex.passport.PassportConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.bridge.JSCallback;

public class WXPassportListener {
    /**
     * Guards registerListener and unregisterListener so that, between one unregister and the next
     * register, each action listener is added to PassportAPI at most once.
     */
    private static boolean registered = false;
    /**
     * Receivers of every login, logout, account-delete and profile-changed map; registerListener
     * puts jsCallback here and unregisterListener empties the list.
     */
    private static ArrayList<JSCallback> mCallbackList = new ArrayList<JSCallback>();
    /**
     * One-shot receiver for the next successful login only; failed binds never reach it.
     */
    private static JSCallback m_login_callback_in_command = null;
    /**
     * Set by GlobalInit and used by the bind and reverse-action paths, so GlobalInit must run
     * before those notifications arrive.
     */
    private static AppDataRepositoryBase data_reposotory = null;


    /**
     * The project config and platform application are set up before any listener is registered,
     * and the repository is stored before register_reverse_action_callback uses it.
     */
    public static void GlobalInit(PlatformApplication platform_application, AppDataRepositoryBase appDataRepositoryBase, JSONObject params) {
        PassportConfig.get_instance().init_project_config(params);
        PassportPlatformApplication.initialize(platform_application);
        registerListener();
        data_reposotory = appDataRepositoryBase;
        register_reverse_action_callback();
    }

    public static void registerListener() {
        Log.d("WXPassport", "registerListener,registered=" + registered + ",serverUrl=" + PassportAPI.getServerUrl());
        // When already registered this only logs, which lets WXPassportModule's constructor call
        // it for every module instance.
        if (!registered) {
            PassportAPI.getInstance().registerActionListerner("action_get_other_profile", otherProfileListener);
            PassportAPI.getInstance().registerActionListerner("notify_host_login", loginListener);
            PassportAPI.getInstance().registerActionListerner("notify_host_account_delete", accountDelListener);
            PassportAPI.getInstance().registerActionListerner("notify_host_logout", logoutListener);
            PassportAPI.getInstance().registerActionListerner("notify_host_profile_changed", profileListener);
            PassportAPI.getInstance().registerActionListerner("notify_host_accesstoken_expired", expiredListener);
            // The contains check keeps jsCallback from being listed twice, which would fire
            // app_passport_event twice per notification.
            if (!mCallbackList.contains(jsCallback)) {
                mCallbackList.add(jsCallback);
            }
            registered = true;
        }
    }

    /**
     * Registers a handler for reverse_action_third_login_bind that attaches the current profile.
     * When get_user_profile returns a non-empty string, that string is also sent to the repository
     * as action_update_user_profile. In every case the listener receives the action name and the
     * profile string, which is empty when no profile could be read.
     */
    private static void register_reverse_action_callback() {
        IAsyncReverseCallback callback = new IAsyncReverseCallback() {
            @Override
            public void call(final String action_name_profile, final String action_params_profile, final IAsyncJsonCallback listener) {
                String profile_new = WXPassportModule.get_user_profile();
                if(profile_new.isEmpty() == false) {
                    data_reposotory.do_async_do_action("action_update_user_profile", profile_new);
                }

                /// 继续服务器端的action请求
                listener.call(action_name_profile, profile_new);
            }
        };

        data_reposotory.registerReverseActionCallback("reverse_action_third_login_bind", callback);
    }

    /**
     * Removes the same six listeners that registerListener added, then resets the shared state so
     * that a later registerListener call adds them again from scratch.
     */
    public static void unregisterListener() {
        Log.d("WXPassport", "unregisterListener,registered=" + registered);
        if (registered) {
            Log.d(WXPassportModule.class.getSimpleName(), "unregisterListener");
            PassportAPI.getInstance().unregisterActionListerner("action_get_other_profile", otherProfileListener);
            PassportAPI.getInstance().unregisterActionListerner("notify_host_login", loginListener);
            PassportAPI.getInstance().unregisterActionListerner("notify_host_logout", logoutListener);
            PassportAPI.getInstance().unregisterActionListerner("notify_host_account_delete", accountDelListener);
            PassportAPI.getInstance().unregisterActionListerner("notify_host_profile_changed", profileListener);
            PassportAPI.getInstance().unregisterActionListerner("notify_host_accesstoken_expired", expiredListener);

            mCallbackList.clear();
            m_login_callback_in_command = null;
            registered = false;
        }
    }

    /**
     * A second call before any login replaces the first callback, so only the latest caller is
     * answered.
     */
    public static void set_login_callback_in_command(JSCallback callback) {
        m_login_callback_in_command = callback;
    }

    /**
     * For action_get_other_profile, an errcode of zero or more forwards the data array unchanged
     * as an app_notify_service global event tagged passport/other_profile; a parse error is only
     * printed.
     */
    private static IPassportSDK.IActionListener otherProfileListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            Log.d("WXPassport", "onActionResult," + data);
            try {
                JSONObject json = JSONObject.parseObject(data);
                int code = json.getIntValue("errcode");
                if (code >= 0) {
                    JSONArray result = json.getJSONArray("data");
                    /*这里传递JSONArray类型*/
                    Map wxResult = new HashMap();
                    wxResult.put("category", "passport");
                    wxResult.put("type", "other_profile");
                    wxResult.put("data", result);
                    CustomParamConfig.fireAppGlobalEvent("app_notify_service", wxResult);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Default entry in mCallbackList, re-firing every notification map as the app_passport_event
     * global event; invokeAndKeepAlive does the same, so here a kept-alive call behaves like a
     * one-shot call.
     */
    private static JSCallback jsCallback = new JSCallback() {
        @Override
        public void invoke(Object o) {
            CustomParamConfig.fireAppGlobalEvent("app_passport_event", (Map)o);
        }

        @Override
        public void invokeAndKeepAlive(Object o) {
            invoke(o);
        }
    };

    /**
     * Sends one map with action login and the token's openid to every listed callback, then to the
     * pending command callback. That field is cleared before the callback is invoked, so a
     * callback that starts another login command can store a new one without it being wiped.
     */
    private static void notifyJsLogin(AccountAccesstoken accesstoken) {
        Map<String, Object> result = new HashMap<>();
        result.put("action", "login");//此为默认事件，必传项(其他用本地传入的值，回调时回传给js)
        result.put("openid", accesstoken.getAccesstoken().getOpenid());//data，非必传项(其他用本地传入的值，回调时回传给js)

        for (JSCallback callback : mCallbackList) {
            callback.invoke(result);
            Log.d("WXPassport", "notifyJsLogin, callback:" + callback);
        }

        if (m_login_callback_in_command != null) {
            JSCallback callback = m_login_callback_in_command;
            m_login_callback_in_command = null;
            callback.invoke(result);
        }
    }

    /**
     * Same map shape as login with action logout; no command callback is involved.
     */
    private static void notifyJsLogout(String openid) {
        Map<String, Object> result = new HashMap<>();
        result.put("action", "logout");
        result.put("openid", openid);

        for (JSCallback callback : mCallbackList) {
            callback.invoke(result);
            Log.d("WXPassport", "notifyJsLogout,callback:" + callback);
        }
    }

    /**
     * Account deletion sends only the action key, with no openid.
     */
    private static void notifyJsAccountDel() {
        Map<String, Object> result = new HashMap<>();
        result.put("action", "account_delete");
        for (JSCallback callback : mCallbackList) {
            callback.invoke(result);
            Log.d("WXPassport", "notifyJsAccountDel,callback:" + callback);
        }

    }

    private static void notifyJsProfileChanged(AccountProfile profile) {
        Map<String, Object> result = new HashMap<>();
        result.put("action", "profile_changed");
        result.put("openid", profile.getOpenid());
        result.put("nickname", profile.getNickname());
        result.put("head_url", profile.getHead_url());
        result.put("nick_name_can_changed", profile.getNick_name_can_changed());
        result.put("headimg_can_changed", profile.getHeadimg_can_changed());
        String mobile = profile.getPhone_number();
        // Falls back to getMobile when the phone number is null or empty; for example, an empty
        // phone number with a mobile set sends the mobile value.
        result.put("phone_number", TextUtils.isEmpty(mobile) ? profile.getMobile() : mobile);

        for (JSCallback callback : mCallbackList) {
            callback.invoke(result);
            Log.d("WXPassport", "notifyJsProfileChanged,callback:" + callback);
        }
    }

    /**
     * Only a response with code 0 starts a bind with openid, openid_uniq and access token.
     */
    private static IPassportSDK.IActionListener loginListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            Log.d("WXPassport", "loginListener.onActionResult," + data);
            final PassportRsp<AccountAccesstoken> rsp = PassportAPI.fromJson(data, PassportRsp.class, AccountAccesstoken.class);
            if (rsp != null && rsp.getCode() == 0) {
                final AccountAccesstoken access_token = rsp.getData();
                // A bind status of zero or more confirms the host login and notifies JS. A
                // negative status reports failure to PassportAPI and sends nothing to JS, and a
                // parse error reports neither.
                data_reposotory.third_login_bind(access_token.getAccesstoken().getOpenid(), access_token.getAccesstoken().getOpenid_uniq(), access_token.getAccesstoken().getAccess_token(), new IAsyncJsonCallback() {
                    @Override
                    public void call(String action, String result) {
                        try {
                            JSONObject json = JSONObject.parseObject(result);
                            int code = json.getIntValue("status");
                            if (code >= 0) {
                                PassportAPI.getInstance().hostLoginResult(true);
                                notifyJsLogin(access_token);
                            } else {
                                // 登录服务器被拒绝
                                PassportAPI.getInstance().hostLoginResult(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Logout reuses third_login_bind for the same openid with empty openid_uniq and token strings;
     * the reply status decides hostLogoutResult and whether JS hears the logout.
     */
    private static IPassportSDK.IActionListener logoutListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            Log.d("WXPassport", "logoutListener.onActionResult," + data);
            final PassportRsp<PassportAccesstokenData> rsp = PassportAPI.fromJson(data, PassportRsp.class, PassportAccesstokenData.class);
            if (rsp != null && rsp.getCode() == 0) {
                final PassportAccesstokenData passport_data = rsp.getData();
                data_reposotory.third_login_bind(passport_data.getOpenid(), "", "", new IAsyncJsonCallback() {
                    @Override
                    public void call(String action, String result) {
                        try {
                            JSONObject json = JSONObject.parseObject(result);
                            int code = json.getIntValue("status");
                            if (code >= 0) {
                                PassportAPI.getInstance().hostLogoutResult(true);
                                notifyJsLogout(passport_data.getOpenid());
                            } else {
                                // 登录服务器被拒绝
                                PassportAPI.getInstance().hostLogoutResult(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Unlike the other listeners, this parses the raw data itself and tests a status field rather
     * than a PassportRsp code.
     */
    private static IPassportSDK.IActionListener accountDelListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            JSONObject json = JSONObject.parseObject(data);
            if (json.getInteger("status") >= 0) {
                notifyJsAccountDel();
            }
        }
    };

    /**
     * Only a response with code 0 reaches JS as profile_changed; any other code is dropped.
     */
    private static IPassportSDK.IActionListener profileListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            Log.d("WXPassport", "profileListener.onActionResult," + data);
            final PassportRsp<AccountProfile> rsp = PassportAPI.fromJson(data, PassportRsp.class, AccountProfile.class);
            if (rsp != null && rsp.getCode() == 0) {
                notifyJsProfileChanged(rsp.getData());
            }
        }
    };

    private static IPassportSDK.IActionListener expiredListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String data) {
            Log.d("WXPassport", "expiredListener.onActionResult," + data);
            final PassportRsp rsp = PassportAPI.fromJson(data, PassportRsp.class, AccountProfile.class);
            if (rsp != null && rsp.getCode() != 0) {
            }
        }
    };

}
