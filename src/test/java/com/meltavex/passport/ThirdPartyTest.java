/*
 * Signs in, connects and disconnects through each third-party provider on the passport screens. It
 * also checks the error shown when a provider cancels, fails, is missing or is switched off. Every
 * test starts from Providers.ready(), and the screens field holds the PassportScreens of the
 * current run. answer() picks the reply path for each provider. View ids are looked up by name,
 * built from each key in Providers.ALL.
 */
package com.meltavex.passport;

import static com.meltavex.passport.PassportScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.meltavex.weex.passport.PassportWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.providers.ProviderUser;

/** Signing in with WeChat, Huawei, Facebook, Twitter and Weibo; connecting and disconnecting them. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
    /**
     * Kept as a field because answer() and the until() lambdas both read it.
     */
    private PassportScreens screens;

    @Before
    public void providers() throws Exception {
        Providers.ready();
    }

    @After
    public void closeScreens() {
        PassportScreens.closeAll();
    }

    private static int id(String name) {
        // Looked up by name so that login_ and profile_ ids can be built from provider keys;
        // getIdentifier gives 0 when no such id exists.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The provider's screen answers: WeChat through the app's entry activity, the others as a result. */
    private void answer(String provider) throws Exception {
        if (provider.equals("wechat")) {
            PassportScreens.answerWeChat();
        } else {
            screens.answerProviderScreen();
        }
    }

    @Test
    public void eachProvidersUserLogsInAsAnAccountOfItsOwn() throws Exception {
        for (String provider : Providers.ALL) {
            // Each provider gets fresh screens and logs out at the end, so the next one starts at
            // the login fragment with no one signed in.
            screens = PassportScreens.open();
            screens.waitFor(FragmentLogin.class);
            screens.tap(id("login_" + provider));
            answer(provider);
            screens.waitFor(FragmentSignupLoginBind.class);
            assertTrue(provider, PassportWrapper.is_login());
            // log_out reports through a callback, which PassportScreens.answer turns into the
            // returned JSON, where status 0 means it worked.
            assertEquals(0, PassportScreens.answer(PassportWrapper::log_out).getIntValue("status"));
            PassportScreens.closeAll();
        }
        // Five providers in ALL and five accounts in the dump: each provider's user got an account
        // of its own.
        assertEquals(5, JSONObject.parseObject(PassportAPI.getInstance().passportDump()).getJSONObject("data").getIntValue("accounts"));
    }

    @Test
    public void profileConnectsAndDisconnectsEachProvider() throws Exception {
        // Registered with the country-code prefix, then logged in with the bare number.
        PassportScreens.register("008613800138000", "sunny2026");
        screens = PassportScreens.open();
        screens.logIn("13800138000", "sunny2026");
        for (String provider : Providers.ALL) {
            int row = id("profile_" + provider + "_value");
            // A provider's form row may become visible only later, so the test waits before
            // reading its label.
            until(() -> screens.view(id("profile_" + provider + "_form")).getVisibility() == View.VISIBLE);
            assertEquals(provider, "Connect", screens.text(row));
            screens.tap(row);
            answer(provider);
            // The label changes only after the provider answers and the connect completes, so the
            // test waits for it.
            until(() -> "Disconnect".equals(screens.text(row)));

            screens.tap(row);
            // Disconnecting goes through a dialog; tapping button2 there lets the label return to
            // Connect.
            PassportScreens.tapInDialog(R.id.button2);
            until(() -> "Connect".equals(screens.text(row)));
        }
    }

    @Test
    public void cancelledFailedMissingOrDisabledProvidersLogNoOneIn() throws Exception {
        Providers.ready("twitter");
        screens = PassportScreens.open();
        screens.waitFor(FragmentLogin.class);
        assertEquals(View.GONE, screens.view(R.id.login_twitter).getVisibility());

        ProviderUser.choice = ProviderUser.Choice.CANCEL;
        screens.tap(R.id.login_wechat);
        PassportScreens.answerWeChat();
        // The WeChat error appears only after its entry activity answers, so the test waits; each
        // provider gives its own error text.
        until(() -> screens.text(R.id.error_text).equals("user cancel"));
        screens.tap(R.id.login_weibo);
        screens.answerProviderScreen();
        assertEquals("Cancelled", screens.text(R.id.error_text));

        ProviderUser.choice = ProviderUser.Choice.FAIL;
        screens.tap(R.id.login_huawei);
        screens.answerProviderScreen();
        assertEquals("authorize error", screens.text(R.id.error_text));
        screens.tap(R.id.login_facebook);
        screens.answerProviderScreen();
        assertEquals("Facebook could not complete the request", screens.text(R.id.error_text));

        // With the WeChat app missing, the error comes straight from the tap, with no provider
        // answer.
        Providers.uninstall("com.tencent.mm");
        screens.tap(R.id.login_wechat);
        assertEquals("WeChat is not installed", screens.text(R.id.error_text));
        // None of the cancelled, failed or refused attempts above signed anyone in.
        assertFalse(PassportWrapper.is_login());
    }
}
