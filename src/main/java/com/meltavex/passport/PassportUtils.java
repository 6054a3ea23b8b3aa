package com.meltavex.passport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brirotix.proto.ThirdpartyApp;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Helpers of the passport screens: input rules, password hashing, captcha images, the status bar
 * and the third-party providers in use.
 */
public class PassportUtils {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern NICKNAME = Pattern.compile("^[A-Za-z0-9]+$");
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[\\x21-\\x7e]{6,20}$");

    /** Bits of ThirdPartyUsedMask for the providers the server has listed. */
    private static int s_third_party_used = 0;

    /** Lowercase hex MD5 of the UTF-8 bytes, 32 characters. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The form in which a password leaves the device and is stored: its MD5. Login sends
     * md5(encryption(password) + "|" + salt).
     */
    public static String encryption(String password) {
        return md5(password);
    }

    /**
     * 0 for a usable password, else the message: it needs 6 to 20 printable characters with
     * letters and digits.
     */
    public static int isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return R.string.error_invalid_password_s;
        }
        return PASSWORD.matcher(password).matches() ? 0 : R.string.error_invalid_password;
    }

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * rule is the country's number rule as the country list gives it, a JavaScript literal such
     * as "/^1[0-9]{10}$/"; without one, any 5 to 15 digits pass.
     */
    public static boolean isPhoneValid(String phone, String rule) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        String regex = "^[0-9]{5,15}$";
        if (!TextUtils.isEmpty(rule)) {
            regex = rule.startsWith("/") ? rule.substring(1, rule.lastIndexOf('/')) : rule;
        }
        try {
            return Pattern.compile(regex).matcher(phone).find();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /** Letters A-Z and digits 0-9 only, as the nickname editor says. */
    public static boolean isNicknameValid(String nickname) {
        return nickname != null && NICKNAME.matcher(nickname).matches();
    }

    /** Keeps the first three and last four characters, e.g. "138****5678". */
    public static String desensitized_phone_number(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() < 8) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Decodes a Base64 image, with or without a "data:image/...;base64," prefix; null if it is none. */
    public static Bitmap stringtoBitmap(String image) {
        try {
            byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** JPEG bytes of the bitmap, the quality lowered until they fit maxBytes (or quality 10). */
    public static byte[] bmpToByteArray(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int quality = 100; ; quality -= 10) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= maxBytes || quality <= 10) {
                return out.toByteArray();
            }
        }
    }

    public static void hide_input_keyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A solid status bar of the given colour, with dark icons when darkIcons is set. */
    public static void changeStatusbar(Activity activity, boolean darkIcons, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(darkIcons
                    ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setWindowBackgroudColor(Activity activity, int color) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /** Huawei's account service needs a Huawei phone. */
    public static boolean isHuaweiEmui() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Records a provider that the server lists, so that log out also ends its SDK session. */
    public static synchronized void notify_third_party_used(ThirdpartyApp app) {
        for (ThirdPartyUsedMask mask : ThirdPartyUsedMask.values()) {
            if (mask.name().endsWith("_" + String.valueOf(app.getCode()).toUpperCase())) {
                s_third_party_used |= 1 << mask.ordinal();
            }
        }
    }

    public static synchronized boolean is_third_party_used(ThirdPartyUsedMask mask) {
        return (s_third_party_used & (1 << mask.ordinal())) != 0;
    }
}
