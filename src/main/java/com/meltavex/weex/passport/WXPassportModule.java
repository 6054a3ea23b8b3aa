/*
 * Exposes passport operations to Weex JavaScript as module methods: login state, logout, signing,
 * profile queries, profile-editing screens and third-party account binding. Most methods call
 * PassportAPI or PassportWrapper and turn the result into a map or a fastjson string for the JS
 * callback. Building the module registers WXPassportListener's listeners and calls
 * PlatformEngine.wait_platform_initialized before any method runs. passport_login_in_command
 * leaves its callback with WXPassportListener, which answers it on the next successful login.
 * onActivityResult forwards activity results to each enabled third-party handler.
 */
package com.meltavex.weex.passport;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.brirotix.platform.PlatformEngine;
import com.brirotix.proto.AccountProfile;
import com.brirotix.proto.PassportRsp;
import com.meltavex.passport.PassportAPI;
import com.meltavex.passport.PassportConfig;
import com.meltavex.passport.PassportThirdApp;
import com.meltavex.passport.PassportUtils;
import com.meltavex.passport.ThirdPartyUsedMask;
import com.meltavex.passport.third.PassportFacebookHandler;
import com.meltavex.passport.third.PassportHuaweiHandler;
import com.meltavex.passport.third.PassportTwitterHandler;
import com.meltavex.passport.third.PassportWeiboHandler;
import com.meltavex.utilities.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPassportModule extends WXModule {

    public WXPassportModule() {
        // registerListener checks its registered flag, so creating many module instances registers
        // the action listeners only once.
        WXPassportListener.registerListener();
        PlatformEngine.wait_platform_initialized();
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityDestroy() {
    }

    /** The page's activity hands the providers' screens' results here, as LoginActivity does. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each handler is reached only when its bit is set in the third-party mask. Twitter, Weibo
        // and Huawei get the application context, and Facebook's handler takes none.
        Context context = mWXSDKInstance.getContext().getApplicationContext();
        if (PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_FACEBOOK)) {
            PassportFacebookHandler.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_TWITTER)) {
            PassportTwitterHandler.getInstance(context).onActivityResult(requestCode, resultCode, data);
        }
        if (PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_WEIBO)) {
            PassportWeiboHandler.getInstance(context).onActivityResult(requestCode, resultCode, data);
        }
        if (PassportUtils.is_third_party_used(ThirdPartyUsedMask.THIRD_PARTY_USED_MASK_BIT_HUAWEI)) {
            PassportHuaweiHandler.getInstance(context).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Signs rand for the configured platform and flattens the JSON reply into a string map. A
     * reply with errcode gives errcode and errmsg; otherwise the map holds from, openid, platform,
     * timestamp and signature, the last read from the sign key. Numbers are turned into strings,
     * so from 1 becomes "1". A missing key or a reply that does not parse raises JSONException,
     * which is printed, and jsCallback is then never invoked.
     */
    @JSMethod(uiThread = false)
    public void sign(JSCallback jsCallback, String rand) {
        String json_result = PassportAPI.getInstance().sign(rand, PassportConfig.get_instance().get_platform());
        try {
            Map result = new HashMap();
            JSONObject json = new JSONObject(json_result);
            if (json.has("errcode")) {
                result.put("errcode", String.valueOf(json.getInt("errcode")));
                result.put("errmsg", json.getString("errmsg"));
            } else {
                result.put("from", String.valueOf(json.getInt("from")));
                result.put("openid", json.getString("openid"));
                result.put("platform", json.getString("platform"));
                result.put("timestamp", String.valueOf(json.getLong("timestamp")));
                result.put("signature", json.getString("sign"));
            }
            jsCallback.invoke(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public boolean is_login() {
        return PassportAPI.getInstance().isLogin();
    }

    @JSMethod(uiThread = false)
    public void logout() {
        PassportAPI.getInstance().accountLogout();
    }

    @JSMethod(uiThread = false)
    public String get_other_profiles(String openids) {
        return PassportAPI.getInstance().getOtherProfiles(openids);
    }

    /**
     * Reads the account profile and always answers with a JSON string. On code 0,
     * JsonUtil.do_fill_result wraps the profile fields, including the bound wechat, weibo,
     * facebook and twitter values; any other result sends only status -1.
     */
    @JSMethod(uiThread = false)
    public void get_passport_profile(JSCallback jsCallback) {
        String profile = PassportAPI.getInstance().getAccountProfile();
        PassportRsp<AccountProfile> rsp = PassportAPI.fromJson(profile, PassportRsp.class, AccountProfile.class);
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONObject json_data = new com.alibaba.fastjson.JSONObject();
        if (rsp != null && rsp.getCode() == 0) {
            AccountProfile user_profile = rsp.getData();
            json_data.put("openid", user_profile.getOpenid());
            json_data.put("nickname", user_profile.getNickname());
            json_data.put("head_url", user_profile.getHead_url());
            json_data.put("nick_name_can_changed", user_profile.getNick_name_can_changed());

            json_data.put("headimg_can_changed", user_profile.getHeadimg_can_changed());
            String phone_number = user_profile.getPhone_number();
            // Uses the same fallback as the listener: an empty phone number is replaced by the
            // mobile value.
            json_data.put("phone_number", TextUtils.isEmpty(phone_number) ? user_profile.getMobile() : phone_number);
            json_data.put("wechat", user_profile.getWechat());
            json_data.put("weibo", user_profile.getWeibo());
            json_data.put("facebook", user_profile.getFacebook());
            json_data.put("twitter", user_profile.getTwitter());

            JsonUtil.do_fill_result(json, json_data);
        } else {
            json.put("status", -1);
        }

        String json_string = json.toJSONString();
        jsCallback.invoke(json_string);
    }

    /**
     * Static so that WXPassportListener's reverse-action callback can call it without a module
     * instance. On code 0 it returns a JSON string with nick_name, headimg_md5, head_url,
     * phone_number and email; the keys differ from get_passport_profile, for example nick_name
     * instead of nickname. Any other code or a JSON error gives an empty string, which callers
     * test with isEmpty.
     */
    @JSMethod(uiThread = false)
    public static String get_user_profile() {
        try {
            String json_data = "";
            String profile = PassportAPI.getInstance().getAccountProfile();
            PassportRsp<AccountProfile> rsp = PassportAPI.fromJson(profile, PassportRsp.class, AccountProfile.class);
            JSONObject json_profile = new JSONObject();
            if (rsp != null && rsp.getCode() == 0) {
                AccountProfile user_profile = rsp.getData();
                json_profile.put("nick_name", user_profile.getNickname());
                json_profile.put("headimg_md5", user_profile.getHeadimg_md5());
                json_profile.put("head_url", user_profile.getHead_url());

                String phone_number = user_profile.getPhone_number();
                json_profile.put("phone_number", TextUtils.isEmpty(phone_number) ? user_profile.getMobile() : phone_number);
                json_profile.put("email", user_profile.getEmail());
                json_data = json_profile.toString();
            }
            return json_data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The callback is stored before login starts, so the login notification coming through
     * WXPassportListener can find it; it is answered only after a successful bind. open_webview is
     * negated before it reaches login, so true here passes false.
     */
    @JSMethod(uiThread = false)
    public void passport_login_in_command(JSCallback jsCallback, boolean open_webview) {
        WXPassportListener.set_login_callback_in_command(jsCallback);
        Context context = mWXSDKInstance.getContext();
        PassportAPI.getInstance().login(context, !open_webview);
    }

    /**
     * Marked uiThread true, so Weex runs this on the main thread before the page context is handed
     * to PassportWrapper.
     */
    @JSMethod(uiThread = true)
    public void show_modify_nickname(String nickname) {
        Context context = mWXSDKInstance.getContext();
        PassportWrapper.get_passport_api_instance().show_modify_nickname(context, nickname);
    }

    @JSMethod(uiThread = true)
    public void show_modify_headimg(String head_url, boolean can_changed) {
        Context context = mWXSDKInstance.getContext();
        PassportWrapper.get_passport_api_instance().show_modify_headimg(context, head_url, can_changed);
    }

    /**
     * Both outcomes use one ret_json created per call: onSuccess fills it with the text success,
     * onError with msg and code, and each then sends it to jsCallback as a string.
     */
    @JSMethod(uiThread = true)
    public void bind_third_app(final JSCallback jsCallback, String platform) {
        Context context = mWXSDKInstance.getContext();
        final com.alibaba.fastjson.JSONObject ret_json = new com.alibaba.fastjson.JSONObject();
        PassportWrapper.get_passport_api_instance().bind_third_app(context, platform, new PassportThirdApp.OnPassportThirdAppListener() {
            @Override
            public void onSuccess(String data) {
                JsonUtil.do_fill_result(ret_json, "success");
                jsCallback.invoke(ret_json.toJSONString());
            }

            @Override
            public void onError(int code, String msg) {
                JsonUtil.do_fill_result(ret_json, msg, code, null);
                jsCallback.invoke(ret_json.toJSONString());
            }
        });
    }

    /**
     * Mirrors bind_third_app, with the same success and error result shapes.
     */
    @JSMethod(uiThread = true)
    public void unbind_third_app(final JSCallback jsCallback, String platform) {
        Context context = mWXSDKInstance.getContext();
        final com.alibaba.fastjson.JSONObject ret_json = new com.alibaba.fastjson.JSONObject();
        PassportWrapper.get_passport_api_instance().unbind_third_app(context, platform, new PassportThirdApp.OnPassportThirdAppListener() {
            @Override
            public void onSuccess(String data) {
                JsonUtil.do_fill_result(ret_json, "success");
                jsCallback.invoke(ret_json.toJSONString());
            }

            @Override
            public void onError(int code, String msg) {
                JsonUtil.do_fill_result(ret_json, msg, code, null);
                jsCallback.invoke(ret_json.toJSONString());
            }
        });
    }

    @JSMethod(uiThread = true)
    public void get_third_party_apps(final JSCallback jsCallback) {
        Context context = mWXSDKInstance.getContext();
        final com.alibaba.fastjson.JSONObject ret_json = new com.alibaba.fastjson.JSONObject();

        PassportWrapper.get_passport_api_instance().get_third_party_apps(context, new PassportThirdApp.OnPassportThirdAppListener() {
            @Override
            public void onSuccess(String data) {
                // data is parsed as a JSON array so that JS receives the items as an array inside
                // the result rather than as a string.
                JSONArray items = com.alibaba.fastjson.JSONObject.parseArray(data);
                JsonUtil.do_fill_result(ret_json, items);
                jsCallback.invoke(ret_json.toJSONString());
            }

            @Override
            public void onError(int code, String msg) {
                JsonUtil.do_fill_result(ret_json, msg, code, null);
                jsCallback.invoke(ret_json.toJSONString());
            }
        });
    }
}
