/*
 * Stand-in for passport-lib, the account library behind com.brirotix.platform and PassportAPI,
 * and for the passport server behind it. It keeps accounts and the session in a store of its own
 * (files/passport-lib/store.json) and answers each action from the request and that store:
 * captcha (a real image of a random code), SMS codes (each code it issues goes to the log, tag
 * "passport"), register, login (md5(encryption(password) + "|" + salt) against the stored
 * encryption), reset, bindings, third-party sign-in (tokens checked with the provider stand-ins),
 * profile, nickname and head image, uploads, sign, log out and account deletion. Answers and
 * pushes reach the Java side through PassportAPI.onActionResponse, as the library's would.
 */
package stub.nativelib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltavex.passport.PassportAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stub.providers.ProviderAccounts;

public class PassportLibrary extends NativeLibrary {
    private static final PassportLibrary sInstance = new PassportLibrary();

    public static Object call(String name, Object self, Object[] args) {
        return sInstance.dispatch(name, self, args);
    }

    static final int ERR_BAD_REQUEST = -2000;
    static final int ERR_NO_ACCOUNT = -2001;
    static final int ERR_PASSWORD = -2002;
    static final int ERR_THIRD_PARTY = -2003;
    static final int ERR_ACCOUNT_EXISTS = -2004;
    static final int ERR_BOUND_ELSEWHERE = -2005;
    static final int ERR_LAST_SIGN_IN = -2006;
    static final int ERR_NOT_BOUND = -2007;
    static final int ERR_SMS = -2010;
    static final int ERR_SMS_EXPIRED = -2011;
    static final int ERR_NOT_LOGGED_IN = -2100;
    static final int ERR_NICKNAME_LOCKED = -2201;
    static final int ERR_NICKNAME_RULE = -2202;
    static final int ERR_HEADIMG_LOCKED = -2203;
    static final int ERR_CAPTCHA = -2301;
    static final int ERR_UPLOAD = -2401;

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final int MAX_UPLOAD_BYTES = 2 * 1024 * 1024;
    private static final List<String> PROVIDERS = Arrays.asList("wechat", "weibo", "facebook", "twitter", "huawei");
    private static final Map<String, String> PROVIDER_NAMES = new HashMap<>();
    /** The field of each provider's sign-in data that holds the token the provider issued. */
    private static final Map<String, String> TOKEN_FIELDS = new HashMap<>();

    static {
        String[][] providers = {{"wechat", "WeChat", "access_token"}, {"weibo", "Weibo", "access_token"},
                {"facebook", "Facebook", "access_token"}, {"twitter", "Twitter", "oauth_token"}, {"huawei", "Huawei", "access_token"}};
        for (String[] p : providers) {
            PROVIDER_NAMES.put(p[0], p[1]);
            TOKEN_FIELDS.put(p[0], p[2]);
        }
    }

    private final SecureRandom random = new SecureRandom();
    /** Captchas by uuid, SMS codes by number: {code, expires, used}. Not kept across restarts. */
    private final Map<String, JSONObject> captchas = new HashMap<>();
    private final Map<String, JSONObject> smsCodes = new HashMap<>();
    /** Openids whose profiles were fetched for get_other_profiles. */
    private final Set<String> fetchedProfiles = new HashSet<>();
    private File dir;
    private JSONObject store;
    private String serverUrl;

    @Override
    protected synchronized void on_init() {
        dir = new File(application.getFilesDir(), "passport-lib");
        new File(dir, "uploads").mkdirs();
        File file = new File(dir, "store.json");
        try {
            store = file.isFile() ? JSON.parseObject(read(new FileInputStream(file))) : new JSONObject();
        } catch (IOException e) {
            throw new IllegalStateException("passport store", e);
        }
        store.putIfAbsent("accounts", new JSONObject());
        captchas.clear();
        smsCodes.clear();
        fetchedProfiles.clear();
        serverUrl = config.getString("server_url");
        save();
    }

    @Override
    protected JSONObject sync_get_data(String action, String json) {
        return unknown(action);
    }

    @Override
    protected synchronized JSONObject async_answer(String action, String json) {
        if (action.equals("action_account_delete")) {
            return delete_account(parse(json));
        }
        return unknown(action);
    }

    @Override
    protected Object other(final String name, final Object[] args) {
        synchronized (this) {
            switch (name) {
                case "native_action_get_is_login":
                    return session() != null;
                case "native_action_login_check":
                    return login_check();
                case "native_action_dump_store":
                    return rsp(0, "", dump()).toJSONString();
                case "native_action_get_other_profiles":
                    return other_profiles((String) args[1]);
                case "native_action_get_iddlist":
                    return idd_list();
                case "native_action_get_thirdparty_apps": {
                    final String apps = thirdparty_apps();
                    worker.execute(() -> push("action_get_thirdparty_apps", apps));
                    return apps;
                }
                case "native_action_get_account_profile": {
                    JSONObject account = session_account();
                    return (account == null ? rsp(ERR_NOT_LOGGED_IN, "Please log in", null) : rsp(0, "", profile(account))).toJSONString();
                }
                case "native_get_saved_openid":
                    return session() == null ? "" : session().getString("openid");
                case "native_set_server_url":
                    serverUrl = (String) args[0];
                    return null;
                case "native_get_server_url":
                    return serverUrl;
                case "native_sign":
                    return sign((String) args[0], (String) args[1]);
                case "native_action_host_login":
                    // the app refused the login: the passport session ends
                    if (!(Boolean) args[1]) {
                        store.remove("session");
                        save();
                    }
                    return null;
                case "native_action_host_logout":
                    return null;
                default:
                    break;
            }
        }
        // the actions that answer later, through PassportAPI.onActionResponse
        worker.execute(() -> {
            JSONObject answer;
            synchronized (PassportLibrary.this) {
                answer = act(name, parse((String) args[1]), args.length > 2 ? (byte[]) args[2] : null);
            }
            push((String) args[0], answer.toJSONString());
        });
        return null;
    }

    private JSONObject act(String name, JSONObject request, byte[] data) {
        if (request == null) {
            return rsp(ERR_BAD_REQUEST, "Bad request", null);
        }
        switch (name) {
            case "native_action_captcha_generate":
                return generate_captcha();
            case "native_action_captcha_verify":
                return verify_captcha(request.getString("uuid"), request.getString("code"));
            case "native_action_sms_generate":
                return generate_sms(request);
            case "native_action_account_exist":
                return account_exist(request.getString("username"));
            case "native_action_register":
                return register(request.getJSONObject("password_info"));
            case "native_action_reset_password":
                return reset_password(request.getJSONObject("password_info"));
            case "native_action_account_login":
                return login(request);
            case "native_action_signup_login_bind":
                return signup_login_bind(request);
            case "native_action_account_bind":
                return bind(request);
            case "native_action_account_unbind":
                return unbind(request.getString("type"));
            case "native_action_account_logout":
                return logout();
            case "native_action_modify_nickname":
                return modify_nickname(request.getString("nick_name"));
            case "native_action_modify_headimage":
                return modify_headimage(request.getString("head_url"), request.getString("headimg_md5"));
            case "native_action_upload":
                return upload(request.getString("ext"), data);
            default:
                return rsp(ERR_BAD_REQUEST, "unknown action: " + name, null);
        }
    }

    // ---- codes ---------------------------------------------------------------------------------

    private JSONObject generate_captcha() {
        String code = random_code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
        String uuid = UUID.randomUUID().toString();
        captchas.put(uuid, code_entry(code));
        Log.i("passport", "captcha " + uuid + ": " + code);
        JSONObject data = new JSONObject();
        data.put("uuid", uuid);
        data.put("image", "data:image/png;base64," + captcha_image(code));
        return rsp(0, "", data);
    }

    private JSONObject verify_captcha(String uuid, String code) {
        JSONObject captcha = uuid == null ? null : captchas.get(uuid);
        if (captcha == null || captcha.getBooleanValue("used") || code == null
                || !captcha.getString("code").equalsIgnoreCase(code.trim())) {
            return rsp(ERR_CAPTCHA, "Wrong code in the picture", null);
        }
        if (expired(captcha)) {
            return rsp(ERR_CAPTCHA, "The picture has expired, tap it for a new one", null);
        }
        captcha.put("verified", true);
        return rsp(0, "", null);
    }

    /** An SMS code needs a verified captcha, which it uses up. */
    private JSONObject generate_sms(JSONObject request) {
        JSONObject captcha = captchas.get(request.getString("uuid"));
        String mobile = request.getString("mobile");
        if (captcha == null || !captcha.getBooleanValue("verified") || captcha.getBooleanValue("used")
                || !captcha.getString("code").equalsIgnoreCase(String.valueOf(request.getString("code")).trim())) {
            return rsp(ERR_CAPTCHA, "Wrong code in the picture", null);
        }
        if (mobile == null || mobile.isEmpty()) {
            return rsp(ERR_BAD_REQUEST, "Please enter a valid mobile number", null);
        }
        captcha.put("used", true);
        String code = random_code("0123456789", 6);
        smsCodes.put(mobile, code_entry(code));
        Log.i("passport", "SMS code for " + mobile + ": " + code);
        return rsp(0, "", null);
    }

    /**
     * null when the SMS code last sent to mobile is right and not expired, else the answer. A code
     * serves every step of one flow (register then log in, say) until it expires or a new one is
     * sent.
     */
    private JSONObject check_sms(String mobile, String code) {
        JSONObject sms = mobile == null ? null : smsCodes.get(mobile);
        if (sms == null || code == null || !sms.getString("code").equals(code.trim())) {
            return rsp(ERR_SMS, "Wrong SMS code", null);
        }
        if (expired(sms)) {
            return rsp(ERR_SMS_EXPIRED, "The SMS code has expired", null);
        }
        return null;
    }

    private static JSONObject code_entry(String code) {
        JSONObject entry = new JSONObject();
        entry.put("code", code);
        entry.put("expires", System.currentTimeMillis() + CODE_LIFETIME_MS);
        return entry;
    }

    private static boolean expired(JSONObject entry) {
        return System.currentTimeMillis() > entry.getLongValue("expires");
    }

    private String random_code(String alphabet, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return code.toString();
    }

    private static String captcha_image(String code) {
        Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(33, 33, 33));
        paint.setTextSize(32);
        new Canvas(bitmap).drawText(code, 14, 36, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    // ---- accounts ------------------------------------------------------------------------------

    private JSONObject account_exist(String username) {
        JSONObject account = by_mobile(username);
        JSONObject data = account == null ? new JSONObject() : simple(account);
        data.put("account", username);
        data.put("is_exist", account != null);
        return rsp(0, "", data);
    }

    private JSONObject register(JSONObject info) {
        if (info == null || empty(info.getString("username")) || empty(info.getString("authorcode"))) {
            return rsp(ERR_BAD_REQUEST, "Bad request", null);
        }
        String mobile = info.getString("username");
        if (info.getString("password") != null && !md5(info.getString("password")).equals(info.getString("authorcode"))) {
            return rsp(ERR_BAD_REQUEST, "The password does not match its encryption", null);
        }
        if (by_mobile(mobile) != null) {
            return rsp(ERR_ACCOUNT_EXISTS, "This number already has an account, please log in", null);
        }
        JSONObject wrong = check_sms(mobile, info.getString("code"));
        if (wrong != null) {
            return wrong;
        }
        JSONObject account = new_account("user" + mobile.substring(Math.max(0, mobile.length() - 4)));
        set_mobile(account, mobile, info.getString("authorcode"));
        account.put("full_name", info.getString("full_name"));
        save();
        return rsp(0, "", simple(account));
    }

    private JSONObject reset_password(JSONObject info) {
        JSONObject account = info == null ? null : by_mobile(info.getString("username"));
        if (account == null) {
            return rsp(ERR_NO_ACCOUNT, "No account with this number", null);
        }
        if (empty(info.getString("authorcode"))) {
            return rsp(ERR_BAD_REQUEST, "Bad request", null);
        }
        JSONObject wrong = check_sms(account.getString("account"), info.getString("code"));
        if (wrong != null) {
            return wrong;
        }
        set_mobile(account, account.getString("account"), info.getString("authorcode"));
        save();
        return rsp(0, "", simple(account));
    }

    private JSONObject login(JSONObject request) {
        String type = request.getString("type");
        JSONObject account;
        if ("mobile".equals(type)) {
            JSONObject info = request.getJSONObject("password_info");
            account = info == null ? null : by_mobile(info.getString("username"));
            if (account == null) {
                return rsp(ERR_NO_ACCOUNT, "No account with this number", null);
            }
            String expected = md5(account.getString("authorcode") + "|" + account.getString("salt"));
            if (!expected.equals(info.getString("salt_password"))) {
                return rsp(ERR_PASSWORD, "Wrong password", null);
            }
        } else {
            String identity = provider_identity(type, request.getJSONObject(type + "_info"));
            if (identity == null) {
                return rsp(ERR_THIRD_PARTY, "The sign-in with " + PROVIDER_NAMES.get(type) + " is not valid", null);
            }
            account = by_binding(type, identity);
            if (account == null) {
                account = new_account(identity.substring(identity.indexOf('-') + 1));
                account.getJSONObject("bind").put(type, identity);
            }
        }
        return start_session(account, type);
    }

    /**
     * After a third-party login: the mobile either signs up (the third-party account gets it) or
     * logs in (its account takes over the third-party binding); either way the mobile is bound.
     */
    private JSONObject signup_login_bind(JSONObject request) {
        JSONObject current = session_account();
        JSONObject info = request.getJSONObject("password_info");
        if (current == null) {
            return rsp(ERR_NOT_LOGGED_IN, "Please log in", null);
        }
        if (info == null || empty(info.getString("username")) || empty(info.getString("authorcode"))) {
            return rsp(ERR_BAD_REQUEST, "Bad request", null);
        }
        String mobile = info.getString("username");
        JSONObject existing = by_mobile(mobile);
        if (existing != null && !existing.getString("authorcode").equals(info.getString("authorcode"))) {
            return rsp(ERR_PASSWORD, "Wrong password", null);
        }
        JSONObject wrong = check_sms(mobile, info.getString("code"));
        if (wrong != null) {
            return wrong;
        }
        if (existing == null) {
            set_mobile(current, mobile, info.getString("authorcode"));
            return start_session(current, request.getString("type"));
        }
        for (String provider : PROVIDERS) {
            String identity = current.getJSONObject("bind").getString(provider);
            if (!empty(identity)) {
                existing.getJSONObject("bind").put(provider, identity);
            }
        }
        accounts().remove(current.getString("openid"));
        return start_session(existing, request.getString("type"));
    }

    private JSONObject start_session(JSONObject account, String type) {
        JSONObject session = new JSONObject();
        session.put("openid", account.getString("openid"));
        session.put("access_token", UUID.randomUUID().toString());
        session.put("type", type);
        store.put("session", session);
        save();
        JSONObject answer = rsp(0, "", accesstoken(account));
        final String notice = answer.toJSONString();
        worker.execute(() -> push("notify_host_login", notice));
        return answer;
    }

    private JSONObject bind(JSONObject request) {
        JSONObject account = session_account();
        if (account == null) {
            return rsp(ERR_NOT_LOGGED_IN, "Please log in", null);
        }
        String type = request.getString("type");
        if ("mobile".equals(type)) {
            JSONObject info = request.getJSONObject("password_info");
            if (info == null || empty(info.getString("username")) || empty(info.getString("authorcode"))) {
                return rsp(ERR_BAD_REQUEST, "Bad request", null);
            }
            JSONObject other = by_mobile(info.getString("username"));
            if (other != null && other != account) {
                return rsp(ERR_BOUND_ELSEWHERE, "This number belongs to another account", null);
            }
            JSONObject wrong = check_sms(info.getString("username"), info.getString("code"));
            if (wrong != null) {
                return wrong;
            }
            set_mobile(account, info.getString("username"), info.getString("authorcode"));
        } else {
            String identity = provider_identity(type, request.getJSONObject(type + "_info"));
            if (identity == null) {
                return rsp(ERR_THIRD_PARTY, "The sign-in with " + PROVIDER_NAMES.get(type) + " is not valid", null);
            }
            JSONObject other = by_binding(type, identity);
            if (other != null && other != account) {
                return rsp(ERR_BOUND_ELSEWHERE, "This " + PROVIDER_NAMES.get(type) + " account belongs to another account", null);
            }
            account.getJSONObject("bind").put(type, identity);
        }
        save();
        return rsp(0, "", account.getJSONObject("bind"));
    }

    private JSONObject unbind(String type) {
        JSONObject account = session_account();
        if (account == null) {
            return rsp(ERR_NOT_LOGGED_IN, "Please log in", null);
        }
        JSONObject bind = account.getJSONObject("bind");
        if (!PROVIDERS.contains(type) || empty(bind.getString(type))) {
            return rsp(ERR_NOT_BOUND, "Not connected", null);
        }
        int signIns = empty(bind.getString("mobile")) ? 0 : 1;
        for (String provider : PROVIDERS) {
            signIns += empty(bind.getString(provider)) ? 0 : 1;
        }
        if (signIns == 1) {
            return rsp(ERR_LAST_SIGN_IN, "This is the only way to log in to the account", null);
        }
        bind.put(type, "");
        save();
        return rsp(0, "", bind);
    }

    private JSONObject logout() {
        JSONObject session = session();
        if (session == null) {
            return rsp(ERR_NOT_LOGGED_IN, "Please log in", null);
        }
        store.remove("session");
        save();
        JSONObject who = new JSONObject();
        who.put("openid", session.getString("openid"));
        final String notice = rsp(0, "", who).toJSONString();
        worker.execute(() -> push("notify_host_logout", notice));
        return rsp(0, "", null);
    }

    /** The password is checked as login does, with the salt the account-exist answer gave. */
    private JSONObject delete_account(JSONObject request) {
        JSONObject account = session_account();
        JSONObject answer;
        if (account == null) {
            answer = rsp(ERR_NOT_LOGGED_IN, "Please log in", null);
        } else if (request == null || !String.valueOf(account.getString("account")).equals(request.getString("mobile"))) {
            answer = rsp(ERR_NO_ACCOUNT, "No account with this number", null);
        } else if (!account.getString("salt").equals(request.getString("salt"))
                || !account.getString("authorcode").equals(md5(String.valueOf(request.getString("password"))))) {
            answer = rsp(ERR_PASSWORD, "Wrong password", null);
        } else {
            answer = check_sms(account.getString("account"), request.getString("code"));
            if (answer == null) {
                accounts().remove(account.getString("openid"));
                answer = logout();
                worker.execute(() -> push("notify_host_account_delete", "{\"status\":0}"));
            }
        }
        // the repository reads "status", the passport screens "code"
        answer.put("status", answer.getIntValue("code"));
        return answer;
    }

    // ---- profile -------------------------------------------------------------------------------

    /** A nickname of letters and digits, changed once. */
    private JSONObject modify_nickname(String nickname) {
        JSONObject account = session_account();
        if (account == null) {
            return rsp(ERR_NOT_LOGGED_IN, "Please log in", null);
        }
        if (!account.getBooleanValue("nick_name_can_changed")) {
            return rsp(ERR_NICKNAME_LOCKED, "The nickname can be changed once", null);
        }
        if (nickname == null || !nickname.matches("[A-Za-z0-9]+")) {
            return rsp(ERR_NICKNAME_RULE, "Use letters A-Z and digits 0-9", null);
        }
        account.put("nickname", nickname);
        account.put("nick_name_can_changed", false);
        return profile_changed(account);
    }

    /** A head image this library serves (an upload), changed once. */
    private JSONObject modify_headimage(String headUrl, String md5) {
        JSONObject account = session_account();
        if (account == null) {
            return rsp(ERR_NOT_LOGGED_IN, "Please log in", null);
        }
        if (!account.getBooleanValue("headimg_can_changed")) {
            return rsp(ERR_HEADIMG_LOCKED, "The head image can be changed once", null);
        }
        if (headUrl == null || !new File(Uri.parse(headUrl).getPath()).getParentFile().equals(new File(dir, "uploads"))) {
            return rsp(ERR_UPLOAD, "Unknown image", null);
        }
        account.put("head_url", headUrl);
        account.put("headimg_md5", md5);
        account.put("headimg_can_changed", false);
        return profile_changed(account);
    }

    private JSONObject profile_changed(JSONObject account) {
        save();
        JSONObject answer = rsp(0, "", profile(account));
        final String notice = answer.toJSONString();
        worker.execute(() -> push("notify_host_profile_changed", notice));
        return answer;
    }

    private JSONObject upload(String ext, byte[] data) {
        if (session_account() == null) {
            return rsp(ERR_NOT_LOGGED_IN, "Please log in", null);
        }
        if (data == null || data.length == 0 || data.length > MAX_UPLOAD_BYTES) {
            return rsp(ERR_UPLOAD, "The image could not be uploaded", null);
        }
        String sha1 = digest("SHA-1", data);
        File file = new File(new File(dir, "uploads"), sha1 + (ext == null ? "" : ext));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            return rsp(ERR_UPLOAD, "The image could not be uploaded", null);
        }
        JSONObject uploaded = new JSONObject();
        uploaded.put("url", Uri.fromFile(file).toString());
        uploaded.put("sha1", sha1);
        return rsp(0, "", uploaded);
    }

    // ---- sync answers --------------------------------------------------------------------------

    private String login_check() {
        JSONObject account = session_account();
        JSONObject data = new JSONObject();
        data.put("islogin", account != null);
        data.put("isRequesting", false);
        if (account != null) {
            data.put("bindlist", account.getJSONObject("bind"));
        }
        return rsp(0, "", data).toJSONString();
    }

    /**
     * Profiles not fetched yet come later: the answer says has_more, and the fetched list is
     * pushed as action_get_other_profile.
     */
    private String other_profiles(String openids) {
        List<String> wanted = new ArrayList<>();
        if (openids != null && openids.trim().startsWith("[")) {
            for (Object openid : JSON.parseArray(openids)) {
                wanted.add(String.valueOf(openid));
            }
        } else if (openids != null) {
            for (String openid : openids.split(",")) {
                if (!openid.trim().isEmpty()) {
                    wanted.add(openid.trim());
                }
            }
        }
        JSONArray profiles = new JSONArray();
        boolean hasMore = false;
        for (String openid : wanted) {
            if (fetchedProfiles.contains(openid)) {
                JSONObject account = accounts().getJSONObject(openid);
                if (account != null) {
                    profiles.add(other_profile(account));
                }
            } else {
                hasMore = true;
            }
        }
        if (hasMore) {
            worker.execute(() -> {
                JSONObject fetched = new JSONObject();
                synchronized (PassportLibrary.this) {
                    JSONArray list = new JSONArray();
                    for (String openid : wanted) {
                        fetchedProfiles.add(openid);
                        JSONObject account = accounts().getJSONObject(openid);
                        if (account != null) {
                            list.add(other_profile(account));
                        }
                    }
                    fetched.put("errcode", 0);
                    fetched.put("data", list);
                }
                push("action_get_other_profile", fetched.toJSONString());
            });
        }
        JSONObject answer = rsp(0, "", profiles);
        answer.put("has_more", hasMore);
        return answer.toJSONString();
    }

    private String idd_list() {
        try {
            JSONObject answer = JSON.parseObject(read(PassportLibrary.class.getResourceAsStream("idd_list.json")));
            answer.put("code", 0);
            return answer.toJSONString();
        } catch (IOException e) {
            return rsp(ERR_BAD_REQUEST, "country list unavailable", null).toJSONString();
        }
    }

    /** The providers the app's passport config enables, as the server knows them. */
    private String thirdparty_apps() {
        JSONArray apps = new JSONArray();
        try {
            JSONObject enabled = JSON.parseObject(read(application.getAssets().open("passport_config.json")))
                    .getJSONObject("enabled_third_party");
            for (String provider : PROVIDERS) {
                if (enabled != null && enabled.getBooleanValue(provider)) {
                    JSONObject app = new JSONObject();
                    app.put("code", provider);
                    app.put("name", PROVIDER_NAMES.get(provider));
                    apps.add(app);
                }
            }
        } catch (IOException e) {
            // no passport config: no providers
        }
        return rsp(0, "", apps).toJSONString();
    }

    private String sign(String rand, String platform) {
        JSONObject session = session();
        JSONObject answer = new JSONObject();
        if (session == null) {
            answer.put("errcode", ERR_NOT_LOGGED_IN);
            answer.put("errmsg", "Please log in");
            return answer.toJSONString();
        }
        long timestamp = System.currentTimeMillis() / 1000;
        answer.put("from", 1);
        answer.put("openid", session.getString("openid"));
        answer.put("platform", platform);
        answer.put("timestamp", timestamp);
        answer.put("sign", md5(session.getString("openid") + "|" + platform + "|" + timestamp + "|" + rand
                + "|" + config.getString("passport_appkey")));
        return answer.toJSONString();
    }

    private JSONObject dump() {
        JSONObject dump = new JSONObject();
        dump.put("server_url", serverUrl);
        dump.put("session", session());
        dump.put("accounts", accounts().size());
        return dump;
    }

    // ---- records -------------------------------------------------------------------------------

    private JSONObject accounts() {
        return store.getJSONObject("accounts");
    }

    private JSONObject session() {
        return store.getJSONObject("session");
    }

    private JSONObject session_account() {
        JSONObject session = session();
        return session == null ? null : accounts().getJSONObject(session.getString("openid"));
    }

    private JSONObject by_mobile(String mobile) {
        return mobile == null || mobile.isEmpty() ? null : by_binding("mobile", mobile);
    }

    private JSONObject by_binding(String type, String value) {
        for (String openid : accounts().keySet()) {
            JSONObject account = accounts().getJSONObject(openid);
            if (value.equals(account.getJSONObject("bind").getString(type))) {
                return account;
            }
        }
        return null;
    }

    /** The provider's user behind the token in its sign-in data, or null when the token is not its. */
    private static String provider_identity(String type, JSONObject info) {
        if (!PROVIDERS.contains(type) || info == null) {
            return null;
        }
        String user = ProviderAccounts.user_of_token(info.getString(TOKEN_FIELDS.get(type)));
        return user != null && user.startsWith(type + "-") ? user : null;
    }

    private JSONObject new_account(String nickname) {
        JSONObject account = new JSONObject();
        String openid = "op-" + UUID.randomUUID();
        account.put("openid", openid);
        account.put("openid_uniq", "uq-" + UUID.randomUUID());
        account.put("nickname", nickname);
        account.put("head_url", "");
        account.put("headimg_md5", "");
        account.put("email", "");
        account.put("location", "{}");
        account.put("nick_name_can_changed", true);
        account.put("headimg_can_changed", true);
        JSONObject bind = new JSONObject();
        bind.put("mobile", "");
        for (String provider : PROVIDERS) {
            bind.put(provider, "");
        }
        account.put("bind", bind);
        accounts().put(openid, account);
        return account;
    }

    /** The account's mobile and password; a new salt each time the password is set. */
    private void set_mobile(JSONObject account, String mobile, String authorcode) {
        account.put("account", mobile);
        account.getJSONObject("bind").put("mobile", mobile);
        account.put("authorcode", authorcode);
        account.put("salt", random_code("0123456789abcdef", 16));
        account.put("location", location(mobile));
    }

    /** {"for_display": country} from the number's country code, or {} when none matches. */
    private String location(String mobile) {
        JSONObject location = new JSONObject();
        try {
            JSONObject idds = JSON.parseObject(read(PassportLibrary.class.getResourceAsStream("idd_list.json")));
            for (Object idd : idds.getJSONArray("all_idds")) {
                String prefix = ((JSONObject) idd).getString("iddcode").replace("+", "00");
                if (mobile.startsWith(prefix)) {
                    location.put("for_display", ((JSONObject) idd).getString("en"));
                }
            }
        } catch (IOException e) {
            // no country list: no location
        }
        return location.toJSONString();
    }

    private static JSONObject simple(JSONObject account) {
        JSONObject data = new JSONObject();
        data.put("account", account.getString("account"));
        data.put("salt", account.getString("salt"));
        data.put("nickname", account.getString("nickname"));
        data.put("headimgurl", account.getString("head_url"));
        data.put("is_exist", true);
        return data;
    }

    private static JSONObject profile(JSONObject account) {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"openid", "nickname", "head_url", "headimg_md5", "nick_name_can_changed",
                "headimg_can_changed", "email", "location"}) {
            profile.put(key, account.get(key));
        }
        profile.putAll(account.getJSONObject("bind"));
        profile.put("phone_number", account.getJSONObject("bind").getString("mobile"));
        return profile;
    }

    private static JSONObject other_profile(JSONObject account) {
        JSONObject profile = new JSONObject();
        profile.put("openid", account.getString("openid"));
        profile.put("nickname", account.getString("nickname"));
        profile.put("head_url", account.getString("head_url"));
        return profile;
    }

    private JSONObject accesstoken(JSONObject account) {
        JSONObject token = new JSONObject();
        token.put("openid", account.getString("openid"));
        token.put("openid_uniq", account.getString("openid_uniq"));
        token.put("access_token", session().getString("access_token"));
        JSONObject loginData = new JSONObject();
        loginData.put("type", session().getString("type"));
        JSONObject data = new JSONObject();
        data.put("access_token", token);
        data.put("bindlist", account.getJSONObject("bind"));
        data.put("login_data", loginData);
        return data;
    }

    // ---- plumbing ------------------------------------------------------------------------------

    static JSONObject rsp(int code, String prompt, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("prompt", prompt);
        answer.put("data", data);
        return answer;
    }

    private static void push(String action, String json) {
        PassportAPI.onActionResponse(action, json);
    }

    private static JSONObject parse(String json) {
        try {
            return JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    static String md5(String text) {
        return digest("MD5", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(new File(dir, "store.json"))) {
            out.write(store.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("passport store", e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
