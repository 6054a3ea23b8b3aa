/*
 * Checks the passport's input rules and the prompts it shows. The checks cover PassportUtils'
 * validators and the messages the forms show for a wrong picture code, a short password, a wrong
 * SMS code and a wrong password. They also cover the library refusing a second registration of the
 * same number, and a captcha serving a single SMS request. The form tests drive fragments through
 * PassportScreens, which reads the issued codes from the "passport" log.
 */
package com.meltavex.passport;

import static com.meltavex.passport.PassportScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.brirotix.proto.AccountPasswordData;
import com.meltavex.weex.passport.PassportWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The rules the passport screens and the account library hold to, and the prompts they show. */
@RunWith(RobolectricTestRunner.class)
public class PassportRulesTest {
    private static final String ACCOUNT = "008613800138000";
    /**
     * Set by the test that opens screens; closeAll destroys them after each test.
     */
    private PassportScreens screens;

    @After
    public void closeScreens() {
        PassportScreens.closeAll();
    }

    @Test
    public void phoneEmailAndPasswordRules() {
        // The pattern is passed with its surrounding slashes; eleven digits starting with 1 pass,
        // while a leading 2 or only ten digits fail, and a null pattern lets "612345678" pass.
        assertTrue(PassportUtils.isPhoneValid("13800138000", "/^1[0-9]{10}$/"));
        assertFalse(PassportUtils.isPhoneValid("23800138000", "/^1[0-9]{10}$/"));
        assertFalse(PassportUtils.isPhoneValid("1380013800", "/^1[0-9]{10}$/"));
        assertTrue(PassportUtils.isPhoneValid("612345678", null));
        assertTrue(PassportUtils.isEmailValid("ada@sun.example"));
        assertFalse(PassportUtils.isEmailValid("ada@sun"));

        // The result is a string resource id, with 0 meaning valid: an empty password gets its own
        // message, while too short, letters only and digits only all get the general one.
        assertEquals(R.string.error_invalid_password_s, PassportUtils.isPasswordValid(""));
        assertEquals(R.string.error_invalid_password, PassportUtils.isPasswordValid("abc1"));
        assertEquals(R.string.error_invalid_password, PassportUtils.isPasswordValid("abcdefgh"));
        assertEquals(R.string.error_invalid_password, PassportUtils.isPasswordValid("12345678"));
        assertEquals(0, PassportUtils.isPasswordValid("abc12345"));
        assertEquals("Use 6 to 20 characters with letters and digits",
                RuntimeEnvironment.getApplication().getString(R.string.error_invalid_password));
        // Masking keeps the first three and the last four digits.
        assertEquals("138****8000", PassportUtils.desensitized_phone_number("13800138000"));
    }

    @Test
    public void wrongCodesPasswordsAndTakenNumbersShowTheirPrompts() {
        PassportScreens.register(ACCOUNT, "sunny2026");
        screens = PassportScreens.open();
        screens.waitFor(FragmentLogin.class);
        // An unregistered number leads from login to the registration form.
        screens.type(R.id.mobile, "13900139000");
        screens.tap(R.id.next_button);
        screens.waitFor(FragmentRegister.class);
        // The captcha image loads asynchronously, so the test waits for it before typing a code.
        until(() -> ((ImageButton) screens.view(R.id.captcha_image)).getDrawable() != null);
        screens.type(R.id.captcha_text, "0000");
        screens.tap(R.id.verification_button);
        until(() -> screens.text(R.id.error_text).equals("Wrong code in the picture"));

        // Fills in the right captcha and SMS code for the new number, so that only the password is
        // wrong.
        screens.fillCodes("008613900139000");
        screens.type(R.id.full_name_text, "Bo Rain");
        screens.type(R.id.password, "abc");
        screens.tap(R.id.next_button);
        // Checked without waiting: the password rule is applied on the tap itself, before any
        // library call.
        assertEquals("Use 6 to 20 characters with letters and digits", screens.text(R.id.error_text));
        screens.type(R.id.password, "rainy2027");
        screens.type(R.id.verification_text, "000000");
        screens.tap(R.id.next_button);
        until(() -> screens.text(R.id.error_text).equals("Wrong SMS code"));

        // Going back returns to the login form, where the registered number gets a password it
        // does not have.
        screens.activity.onBackPressed();
        screens.enterPassword("13800138000", "rainy2027");
        until(() -> screens.text(R.id.error_text).equals("Wrong password"));

        // Registers ACCOUNT a second time, skipping the screens, and uses the last SMS code logged
        // for it.
        String again = PassportScreens.await("action_register", () -> {
            AccountPasswordData data = new AccountPasswordData();
            data.setUsername(ACCOUNT);
            data.setCode(PassportScreens.sms(ACCOUNT));
            data.setAuthorcode(PassportUtils.encryption("sunny2026"));
            PassportAPI.getInstance().accountRegister(data);
        });
        assertEquals("This number already has an account, please log in", JSONObject.parseObject(again).getString("prompt"));
    }

    @Test
    public void aCaptchaServesOneSmsCode() {
        // A captcha is issued for ACCOUNT, and its uuid and code are sent with both SMS requests.
        JSONObject captcha = PassportScreens.answer(cb -> PassportWrapper.get_captcha(ACCOUNT, cb));
        HashMap<String, String> params = new HashMap<>();
        params.put("account", ACCOUNT);
        params.put("captcha_uuid", captcha.getJSONObject("data").getString("uuid"));
        params.put("captcha_code", PassportScreens.captcha());
        assertEquals(0, PassportScreens.answer(cb -> PassportWrapper.get_sms(params, cb)).getIntValue("status"));
        // The same captcha sent a second time is refused with the picture-code prompt.
        JSONObject again = PassportScreens.answer(cb -> PassportWrapper.get_sms(params, cb));
        assertEquals(-1, again.getIntValue("status"));
        assertEquals("Wrong code in the picture", again.getString("prompt"));
    }
}
