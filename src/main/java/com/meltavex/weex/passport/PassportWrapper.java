/*
 * Wraps the passport API in callback-style flows that return JSON strings through
 * IAsyncJsonCallback, always with an empty mark. Most asynchronous steps register an action
 * listener under an action name and then start the request; the listener passes the result on and
 * unregisters itself, so it handles a single result. Results are normalized to carry a "status"
 * field, which is derived from "code" as 0 or -1 when it is absent. Steps chain through callbacks:
 * get_sms verifies the captcha and then requests an SMS. no_interface_login checks the account,
 * registers it if needed, resets its password and then logs in. The params map is shared along
 * each chain, and "password" and "tpl_id" are written into it along the way.
 */
package com.meltavex.weex.passport;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountPasswordData;
import com.brirotix.proto.AccountSimpleData;
import com.brirotix.proto.PassportRsp;
import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.base.PlatformApplication;
import com.meltavex.passport.PassportAPI;
import com.meltavex.passport.PassportUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PassportWrapper {
    /**
     * Every API call in this class goes through the instance returned here.
     */
    public static PassportAPI get_passport_api_instance() {
        return PassportAPI.getInstance();
    }
    public static void init_passport(PlatformApplication plat_application, AppDataRepositoryBase data_repository, JSONObject passport_params) {
        WXPassportListener.GlobalInit(plat_application, data_repository, passport_params);
    }

    public static String get_other_profiles(final String openids) {
        return format_res_status(get_passport_api_instance().getOtherProfiles(openids));
    }

    /**
     * If the first answer has "has_more" true, the result is held back until the next
     * action_get_other_profile result arrives; the profiles are then fetched again and that second
     * answer is returned, and the listener ignores its own json. When "has_more" is missing or
     * false, the first answer is returned at once.
     */
    public static void get_other_profiles(final String openids, final IAsyncJsonCallback result_callback) {
        String json = get_other_profiles(openids);
        JSONObject res = JSONObject.parseObject(json);
        final boolean need_refresh = res.containsKey("has_more")? res.getBoolean("has_more"): false;
        if (need_refresh){
            IPassportSDK.IActionListener action_listener = new IPassportSDK.IActionListener() {
                @Override
                public void onActionResult(String json) {
                    get_passport_api_instance().unregisterActionListerner("action_get_other_profile", this);
                    String json_ret = get_other_profiles(openids);

                    result_callback.call("", json_ret);
                }
            };
            get_passport_api_instance().registerActionListerner("action_get_other_profile", action_listener);
            return;
        }

        result_callback.call("", json);
    }


    public static void get_captcha(String account, final IAsyncJsonCallback result_callback) {
        IPassportSDK.IActionListener action_listener = new IPassportSDK.IActionListener() {
            @Override
            public void onActionResult(String json) {
                result_callback.call("", format_res_status(json));
                get_passport_api_instance().unregisterActionListerner("action_generate_captcha", this);
            }
        };
        // Registration comes first, so a result delivered during generateCaptcha still finds the
        // listener.
        get_passport_api_instance().registerActionListerner("action_generate_captcha", action_listener);
        get_passport_api_instance().generateCaptcha(account);
    }

    private static void  verify_captcha_code(HashMap<String,String> params, final IAsyncJsonCallback result_callback) {
        String captcha_code = params.get("captcha_code");
        String captcha_uuid = params.get("captcha_uuid");

        IPassportSDK.IActionListener action_listener = new IPassportSDK.IActionListener() {
            @Override
            public void onActionResult(String json) {
                JSONObject res = JSONObject.parseObject(json);
                // The local status only marks which path ran: on success the raw json is passed on
                // unchanged, and on failure a new object {"status":-1,"prompt":...,"data":null} is
                // sent instead.
                int status = 0;
                String prompt = "";

                if (!is_success(res)) {
                    status = -1;
                    prompt = res.getString("prompt");
                } else {
                    status = 1;
                    result_callback.call("", json);
                }

                if (1 != status) {
                    Map<String, Object> result_map = new HashMap<>();
                    result_map.put("status", status);
                    result_map.put("prompt", prompt);
                    result_map.put("data", null);
                    JSONObject result_text = new JSONObject(result_map);
                    result_callback.call("", result_text.toJSONString());
                }

                get_passport_api_instance().unregisterActionListerner("action_verify_captcha", this);
            }
        };
        get_passport_api_instance().registerActionListerner("action_verify_captcha", action_listener);
        get_passport_api_instance().verifyCaptcha(captcha_uuid, captcha_code);
    }

    @SuppressWarnings("unused")
    public static void no_interface_login(final HashMap<String, String> params, final IAsyncJsonCallback result_callback) {
        // Overwrites any given password with a fresh random one; to_register and reset_password
        // both read it from params, so a new or existing account ends up with this password before
        // login.
        params.put("password", random_password());
        IPassportSDK.IActionListener action_listener = new IPassportSDK.IActionListener() {
            @Override
            public void onActionResult(String json) {
                JSONObject result = new JSONObject();
                // The answer is parsed as a PassportRsp carrying AccountSimpleData, the same shape
                // that login_callback reads from a registration answer.
                PassportRsp<AccountSimpleData> res = PassportAPI.fromJson(json, PassportRsp.class, AccountSimpleData.class);
                // Runs after a registration: status 0 parses the registration data and continues
                // to to_login, and any other status is passed on as it is.
                IAsyncJsonCallback login_callback = new IAsyncJsonCallback() {
                    @Override
                    public void call(String mark, String json) {
                        JSONObject res = JSONObject.parseObject(json);
                        if (0 == res.getIntValue("status")){
                            PassportRsp<AccountSimpleData> reg_res = PassportAPI.fromJson(json, PassportRsp.class, AccountSimpleData.class);
                            PassportWrapper.to_login(reg_res.getData(), params, result_callback);
                        } else {
                            result_callback.call("", json);
                        }
                    }
                };

                // An answer that does not parse into a response is treated as an unknown account
                // and goes straight to registration; the listener unregisters first because the
                // return skips the line at the end.
                if (res == null) {
                    get_passport_api_instance().unregisterActionListerner("action_get_account_exist", this);
                    PassportWrapper.to_register(params, login_callback);
                    return;
                }

                if (res.getCode() == 0) {
                    // A successful answer with no data, or with Is_exist false, leads to
                    // registration first; an existing account skips it and goes straight to the
                    // password reset and login.
                    if  (null == res.getData() || !res.getData().Is_exist()){
                        PassportWrapper.to_register(params, login_callback);
                    } else {
                        PassportWrapper.to_login(res.getData(), params, result_callback);
                    }
                } else {
                    // A non-zero code ends the flow with status -1 and the server's prompt.
                    result.put("prompt", res.getPrompt());
                    result.put("status", -1);
                    result.put("data", null);
                    result_callback.call("", result.toJSONString());
                }

                get_passport_api_instance().unregisterActionListerner("action_get_account_exist", this);
            }
        };
        get_passport_api_instance().registerActionListerner("action_get_account_exist", action_listener);
        get_passport_api_instance().accountExist(params.get("account"));
    }

    @SuppressWarnings("unused")
    private static void to_register(final HashMap<String,String> params, final IAsyncJsonCallback result_callback) {
        String password = params.get("password");
        // The password is sent both as it is and encrypted by PassportUtils as the authorcode.
        String authorcode = PassportUtils.encryption(password);
        AccountPasswordData bean = new AccountPasswordData();
        bean.setUsername(params.get("account"));
        bean.setCaptcha_code(params.get("captcha_code"));
        bean.setCode(params.get("sms_code"));
        bean.setPassword(password);
        bean.setAuthorcode(authorcode);

        IPassportSDK.IActionListener action_listener = new IPassportSDK.IActionListener() {
            @Override
            public void onActionResult(String json) {
                result_callback.call("", format_res_status(json));
                get_passport_api_instance().unregisterActionListerner("action_register", this);
            }
        };
        get_passport_api_instance().registerActionListerner("action_register", action_listener);
        get_passport_api_instance().accountRegister(bean);
    }

    private static void to_login(final AccountSimpleData data, final HashMap<String,String> params, final IAsyncJsonCallback result_callback){
        // Login happens only after the password reset succeeds; the salt for accountLogin comes
        // from the reset answer's data.salt.
        PassportWrapper.reset_password(params, new IAsyncJsonCallback() {
            @Override
            public void call (String mark, String json) {
                JSONObject res = JSONObject.parseObject(json);
                int status = 0;
                String prompt = "";

                if (!is_success(res)) {
                    status = -1;
                    prompt = res.getString("prompt");
                } else {
                    status = 1;
                    IPassportSDK.IActionListener action_listener = new IPassportSDK.IActionListener() {
                        @Override
                        public void onActionResult(String json) {
                            result_callback.call("", format_res_status(json));
                            get_passport_api_instance().unregisterActionListerner("action_account_login", this);
                        }
                    };
                    get_passport_api_instance().registerActionListerner("action_account_login", action_listener);
                    String salt = res.getJSONObject("data").getString("salt");
                    get_passport_api_instance().accountLogin(data.getAccount(),params.get("password"), salt);
                }

                // On a failed reset, the reset answer itself is passed on with status set to -1,
                // its prompt, and data set to null.
                if (1 != status) {
                    JSONObject result = JSONObject.parseObject(json);
                    result.put("prompt", prompt);
                    result.put("status", status);
                    result.put("data", null);
                    result_callback.call("", result.toJSONString());
                }
            }
        });
    }


    private static void reset_password(HashMap<String,String> params, final IAsyncJsonCallback result_callback) {
        AccountPasswordData bean = new AccountPasswordData();
        bean.setUsername(params.get("account"));
        bean.setCaptcha_code(params.get("captcha_code"));
        bean.setCode(params.get("sms_code"));
        // The bean carries the account, the captcha and SMS codes, and only the encrypted form of
        // the new password.
        String authorcode = PassportUtils.encryption(params.get("password"));
        bean.setAuthorcode(authorcode);

        IPassportSDK.IActionListener action_listener = new IPassportSDK.IActionListener() {
            @Override
            public void onActionResult(String json) {
                result_callback.call("", json);
                get_passport_api_instance().unregisterActionListerner("action_reset_password", this);
            }
        };
        get_passport_api_instance().registerActionListerner("action_reset_password", action_listener);
        get_passport_api_instance().resetPassword(bean);
    }

    /**
     * "status" wins over "code" when both exist: {"status":0,"code":5} counts as success, and
     * {"code":0} alone also does.
     */
    private static boolean is_success(JSONObject res){
        if (res.containsKey("status")) return res.getIntValue("status") == 0;
        return res.getIntValue("code") == 0;
    }

    /**
     * Adds "status" only when it is absent: {"code":3} gets -1, {"code":0} gets 0, and an existing
     * {"status":2} is left alone; fastjson's getIntValue reads a missing code as 0.
     */
    private static String format_res_status(String json) {
        JSONObject jo = JSONObject.parseObject(json);
        if (!jo.containsKey("status")) {
            jo.put("status", jo.getIntValue("code") != 0 ? -1 : 0);
        }
        return jo.toJSONString();
    }


    private static void generate_sms(HashMap<String, String> params, final IAsyncJsonCallback result_callback) {
        String account = params.get("account");
        String captcha_code = params.get("captcha_code");
        String captcha_uuid = params.get("captcha_uuid");
        String tpl_id = params.get("tpl_id");

        IPassportSDK.IActionListener action_listener = new IPassportSDK.IActionListener() {
            @Override
            public void onActionResult(String json) {
                result_callback.call("", format_res_status(json));
                get_passport_api_instance().unregisterActionListerner("action_generate_sms", this);
            }
        };
        get_passport_api_instance().registerActionListerner("action_generate_sms", action_listener);
        // Sends the verified captcha uuid and code together with the account and the template id
        // that get_sms stored in params.
        get_passport_api_instance().generateSms(captcha_uuid, captcha_code, account, tpl_id);
    }

    public static void get_sms(final HashMap<String, String> params, final IAsyncJsonCallback result_callback){
        String account = params.get("account");
        String captcha_code = params.get("captcha_code");
        String captcha_uuid = params.get("captcha_uuid");

        // The one-element arrays and the map let the anonymous callback below update values
        // captured from this method, since captured locals must be effectively final.
        final JSONObject[] jsonObj = new JSONObject[1];
        final Map<String,Object> resultData = new HashMap<>();
        final String[] prompt = {""};
        final int[] status = {-1};

        resultData.put("status", status[0]);
        resultData.put("prompt", prompt[0]);
        resultData.put("data", null);
        // If any of the three inputs is empty, the call ends at once with status -1 and a fixed
        // prompt, without contacting the API.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(captcha_code) || TextUtils.isEmpty(captcha_uuid)) {
            resultData.put("prompt", "手机号或者验证码不能为空");
            jsonObj[0] = new JSONObject(resultData);
            result_callback.call("", jsonObj[0].toJSONString());
            return;
        }

        verify_captcha_code(params, new IAsyncJsonCallback() {
            @Override
            public void call(String mark, String json) {
                status[0] = -1;

                JSONObject res = JSONObject.parseObject(json);
                if (!is_success(res)) {
                    prompt[0] = res.getString("prompt");
                } else {
                    status[0] = 1;
                    // A fixed SMS template id is stored in params before generate_sms reads it; on
                    // this path generate_sms delivers the final result, so status 1 only
                    // suppresses the failure reply below.
                    params.put("tpl_id", "1977814");
                    generate_sms(params, result_callback);
                }

                if (1 != status[0]) {
                    resultData.put("status", status[0]);
                    resultData.put("prompt", prompt[0]);
                    resultData.put("data", null);
                    jsonObj[0] = new JSONObject(resultData);
                    result_callback.call("", jsonObj[0].toJSONString());
                }
            }
        });
    }

    /**
     * Builds 32 characters drawn with SecureRandom from the 62 letters and digits, then returns
     * their salted MD5 as 32 lowercase hex characters.
     */
    private static String random_password() {
        String AB = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 32; i++) {
            int number = random.nextInt(62);
            sb.append(AB.charAt(number));
        }

        return encrypt_md5(sb.toString());
    }


    private static String encrypt_md5(String src_str) {
        String dst_str = src_str;
        try {
            String salt = "SALT_PLACEHOLDER";
            byte[] bytes = (src_str + salt).getBytes(StandardCharsets.UTF_8);
            MessageDigest md5 =  MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] digest = md5.digest();
            // The signum 1 keeps the number non-negative, and toString(16) drops leading zeros: a
            // digest starting with byte 0x0a gives a 31-character string, which the loop pads to
            // "0a...".
            BigInteger bi = new BigInteger(1, digest);
            dst_str = bi.toString(16);
            // left-pad the hex digest to 32 characters
            while (dst_str.length() < 32) {
                dst_str = "0" + dst_str;
            }
        } catch (Exception e) {
            // If the digest cannot be computed, the unhashed input is returned as it is.
            e.printStackTrace();
        }
        return dst_str;
    }

    public static void log_out(final IAsyncJsonCallback callback) {
        IPassportSDK.IActionListener listener = new IPassportSDK.IActionListener() {

            @Override
            public void onActionResult(String json) {
                callback.call("", format_res_status(json));
                get_passport_api_instance().unregisterActionListerner("action_account_logout", this);
            }
        };

        get_passport_api_instance().registerActionListerner("action_account_logout", listener);
        get_passport_api_instance().accountLogout();
    }

    public static boolean is_login() {
        return get_passport_api_instance().isLogin();
    }
}
