/*
 * Robolectric tests that drive the passport screens through the PassportScreens helper as a user
 * would: they type into views by id, tap, and wait for the expected fragment before each next
 * step. They then check login state through PassportWrapper and what the profile shows.
 * Providers.ready runs before each test and PassportScreens.closeAll after it, so screens left
 * open by one test are closed before the next. Accounts are made through the screens or beforehand
 * with PassportScreens.register, and the last test makes the same account calls with no screens.
 */
package com.meltavex.passport;

import static com.meltavex.passport.PassportScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.meltavex.weex.passport.PassportWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The account jobs on the passport screens, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class PassportAccountsTest {
    /**
     * The mobile typed on the screens, 13800138000, with 0086 in front; codes are filled for this
     * form, and the profile masks it as 008****8000.
     */
    private static final String ACCOUNT = "008613800138000";
    private PassportScreens screens;

    @Before
    public void providers() throws Exception {
        Providers.ready();
    }

    @After
    public void closeScreens() {
        PassportScreens.closeAll();
    }

    @Test
    public void newUserRegistersLogsOutAndLogsInAgain() {
        screens = PassportScreens.open();
        screens.waitFor(FragmentLogin.class);
        screens.type(R.id.mobile, "13800138000");
        // An unregistered number sent from the login screen leads to the register screen.
        screens.tap(R.id.next_button);

        screens.waitFor(FragmentRegister.class);
        screens.fillCodes(ACCOUNT);
        screens.type(R.id.full_name_text, "Ada Sun");
        screens.type(R.id.password, "sunny2026");
        screens.tap(R.id.next_button);
        // The tap opens a dialog, whose signup_next button leads on to the password screen.
        PassportScreens.tapInDialog(R.id.signup_next);

        screens.waitFor(FragmentPassword.class);
        screens.type(R.id.password, "sunny2026");
        screens.tap(R.id.next_button);
        screens.waitFor(FragmentProfile.class);
        assertTrue(PassportWrapper.is_login());
        // The masked phone keeps the first three and the last four characters of the 15-character
        // account, with four stars between them.
        assertEquals("008****8000", screens.text(R.id.profile_phone_value));

        screens.tap(R.id.profile_logout_form);
        PassportScreens.tapInDialog(R.id.button2);
        screens.waitFor(FragmentLogin.class);
        assertFalse(PassportWrapper.is_login());

        // Login completes asynchronously, so until polls for it.
        screens.logIn("13800138000", "sunny2026");
        until(PassportWrapper::is_login);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        // Registering first makes the number known, so the login screen goes to the password
        // screen instead of the register screen.
        PassportScreens.register(ACCOUNT, "sunny2026");
        screens = PassportScreens.open();
        screens.waitFor(FragmentLogin.class);
        screens.type(R.id.mobile, "13800138000");
        screens.tap(R.id.next_button);
        screens.waitFor(FragmentPassword.class);
        screens.tap(R.id.forgot_password);

        screens.waitFor(FragmentResetPassword.class);
        screens.fillCodes(ACCOUNT);
        screens.type(R.id.password, "rainy2027");
        screens.tap(R.id.next_button);
        // After the reset, the flow returns to password entry, where the new password logs in.
        screens.waitFor(FragmentPassword.class);
        screens.type(R.id.password, "rainy2027");
        screens.tap(R.id.next_button);
        screens.waitFor(FragmentProfile.class);
    }

    @Test
    public void loggedInUserBindsAnotherPhone() {
        PassportScreens.register(ACCOUNT, "sunny2026");
        screens = PassportScreens.open();
        screens.logIn("13800138000", "sunny2026");

        screens.tap(R.id.profile_phone_value);
        screens.waitFor(FragmentBind.class);
        screens.type(R.id.mobile, "13900139000");
        screens.fillCodes("008613900139000");
        screens.type(R.id.password, "sunny2026");
        screens.tap(R.id.next_button);
        screens.waitFor(FragmentProfile.class);
        // The profile updates asynchronously, so this polls until the mask ends with the new
        // number's last four digits.
        until(() -> "008****9000".equals(screens.text(R.id.profile_phone_value)));
    }

    /** A new Facebook user, asked to sign up or log in with a phone. */
    private void signInWithFacebook() throws Exception {
        screens = PassportScreens.open();
        screens.waitFor(FragmentLogin.class);
        screens.tap(R.id.login_facebook);
        screens.answerProviderScreen();
        screens.waitFor(FragmentSignupLoginBind.class);
    }

    @Test
    public void thirdPartyUserSignsUpWithAPhoneAndIsBound() throws Exception {
        signInWithFacebook();
        screens.type(R.id.mobile, "13700137000");
        screens.fillCodes("008613700137000");
        screens.type(R.id.password, "windy2028");
        screens.tap(R.id.next_button);
        screens.waitFor(FragmentProfile.class);
        assertEquals("008****7000", screens.text(R.id.profile_phone_value));
        // The Facebook row offering "Disconnect" shows that this login is now bound to the
        // account.
        assertEquals("Disconnect", screens.text(R.id.profile_facebook_value));
    }

    @Test
    public void thirdPartyUserSignsUpWithAnEmailAsTyped() throws Exception {
        signInWithFacebook();
        // The phone field also takes an email, and the same string is passed to fillCodes.
        screens.type(R.id.mobile, "ada@mail.example");
        screens.fillCodes("ada@mail.example");
        screens.type(R.id.password, "windy2028");
        ((TextView) screens.view(R.id.password)).onEditorAction(EditorInfo.IME_NULL);
        screens.waitFor(FragmentProfile.class);
        String profile = PassportAPI.getInstance().getAccountProfile();
        // The stored profile keeps the email unmasked under "mobile", exactly as typed.
        assertEquals("ada@mail.example", JSONObject.parseObject(profile).getJSONObject("data").getString("mobile"));
    }

    @Test
    public void countryPickerListsCommonCountriesFirstAndItsRuleApplies() {
        screens = PassportScreens.open();
        screens.waitFor(FragmentLogin.class);
        screens.tap(R.id.idd_number);
        screens.waitFor(SortFragment.class);
        RecyclerView list = (RecyclerView) screens.view(R.id.rv);
        // Rows are laid out asynchronously, so this waits for at least five before reading their
        // names.
        until(() -> list.getChildCount() > 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        // The common countries lead the list, so China appears again as the fifth row, in its
        // lettered place after Australia.
        assertEquals(Arrays.asList("China", "United Kingdom", "United States", "Australia", "China"), names.subList(0, 5));

        // Row 1 is United Kingdom; picking it returns to the login screen with +44 as the dialling
        // code.
        list.getChildAt(1).performClick();
        screens.waitFor(FragmentLogin.class);
        assertEquals("+44", screens.text(R.id.idd_number));
        screens.type(R.id.mobile, "13800138000");
        // The next button follows the picked country's number rule: the 11-digit Chinese mobile is
        // refused under +44, while 7700900123 is accepted.
        assertFalse(screens.view(R.id.next_button).isEnabled());
        screens.type(R.id.mobile, "7700900123");
        assertTrue(screens.view(R.id.next_button).isEnabled());
    }

    @Test
    public void headlessCallsRegisterLogInAndOut() {
        JSONObject captcha = PassportScreens.answer(cb -> PassportWrapper.get_captcha(ACCOUNT, cb));
        HashMap<String, String> params = new HashMap<>();
        params.put("account", ACCOUNT);
        params.put("captcha_uuid", captcha.getJSONObject("data").getString("uuid"));
        // The SMS request needs the captcha's uuid and code, and the login needs the SMS code as
        // well, so params grows step by step in this order.
        params.put("captcha_code", PassportScreens.captcha());
        // Status 0 marks success in each response.
        assertEquals(0, PassportScreens.answer(cb -> PassportWrapper.get_sms(params, cb)).getIntValue("status"));
        params.put("sms_code", PassportScreens.sms(ACCOUNT));

        JSONObject login = PassportScreens.answer(cb -> PassportWrapper.no_interface_login(params, cb));
        assertEquals(0, login.getIntValue("status"));
        assertTrue(PassportWrapper.is_login());

        // The openid from the login's access token keys the profile lookup, whose first entry
        // carries the same openid.
        String openid = login.getJSONObject("data").getJSONObject("access_token").getString("openid");
        JSONObject profiles = PassportScreens.answer(cb -> PassportWrapper.get_other_profiles(openid, cb));
        assertEquals(openid, profiles.getJSONArray("data").getJSONObject(0).getString("openid"));

        // log_out takes only the callback, so it fits answer as a method reference.
        assertEquals(0, PassportScreens.answer(PassportWrapper::log_out).getIntValue("status"));
        assertFalse(PassportWrapper.is_login());
    }
}
