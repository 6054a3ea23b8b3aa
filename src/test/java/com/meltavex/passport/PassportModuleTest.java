/*
 * Drives the passport module the way a Weex page does, through page.call on the "passport" module,
 * and checks both the direct answers and the global events the page hears. Before each test, an
 * account is registered, the navigator stack is cleared and a new page registers for
 * "app_passport_event" and "app_notify_service". heard() searches the event strings the page has
 * recorded. Asynchronous answers land in WeexPage.Callback objects and are awaited with
 * PassportScreens.until, which polls while idling the main looper. After each test, closeAll
 * destroys the screens the test opened.
 */
package com.meltavex.passport;

import static com.meltavex.passport.PassportScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.util.NavigatorManager;
import com.meltavex.platform.PlatformWrapper;
import com.meltavex.weex.WeexPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The passport module as a page calls it, and the passport events that reach the page. */
@RunWith(RobolectricTestRunner.class)
public class PassportModuleTest {
    /**
     * The registered account; the login form is given the same number without its leading "0086",
     * as a user would type it.
     */
    private static final String ACCOUNT = "008613800138000";
    /**
     * A new page for each test, so events heard in one test never show up in the next.
     */
    private WeexPage page;

    @Before
    public void openPage() throws Exception {
        Providers.ready();
        // Registers ACCOUNT through the library's captcha, SMS and register steps, so both tests
        // can log in with "sunny2026".
        PassportScreens.register(ACCOUNT, "sunny2026");
        NavigatorManager.clearPageStack();
        page = new WeexPage();
        // heard() looks only at page.events, so both events must be registered here, before any
        // passport call that would raise them.
        page.call("custom_param", "register_app_global_event", "app_passport_event");
        page.call("custom_param", "register_app_global_event", "app_notify_service");
    }

    @After
    public void closeScreens() {
        PassportScreens.closeAll();
    }

    /**
     * True when any recorded event starts with the event name and contains part anywhere in it;
     * being a substring match, "nickname=Ada7" would also match a longer nickname that starts with
     * Ada7.
     */
    private boolean heard(String event, String part) {
        return page.events.stream().anyMatch(heard -> heard.startsWith(event) && heard.contains(part));
    }

    /**
     * Waits until the callback holds data, then parses that data as JSON text; fails with "timed
     * out" if nothing arrives within until's 500 rounds.
     */
    private static JSONObject answer(WeexPage.Callback callback) {
        until(() -> callback.data != null);
        return JSONObject.parseObject((String) callback.data);
    }

    /**
     * Reads the app's own local user record from the platform repository and returns its "data"
     * object; it reads afresh on every call, so polling sees later changes.
     */
    private static JSONObject hostUser() {
        String user = PlatformWrapper.get_instance().get_data_repository().get_local_user_info();
        return JSONObject.parseObject(user).getJSONObject("data");
    }

    /**
     * Clearing the queue first makes the returned intent the one this call started, not one left
     * over from an earlier step; the result is null if the call started nothing.
     */
    private Intent opened(String method, Object... args) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        page.call("passport", method, args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pageLogsInByCommandAndHearsTheAccount() {
        assertEquals(false, page.call("passport", "is_login"));
        WeexPage.Callback signed = new WeexPage.Callback();
        // Before login, sign answers a map that carries an errcode.
        page.call("passport", "sign", signed, "r-1");
        assertTrue(((Map<?, ?>) signed.data).containsKey("errcode"));

        WeexPage.Callback login = new WeexPage.Callback();
        page.call("passport", "passport_login_in_command", login, false);
        PassportScreens screens = PassportScreens.started(LoginActivity.class);
        screens.enterPassword("13800138000", "sunny2026");
        // Waits for both the answer and the login screen closing, so the event checks below run
        // after the screen is done.
        until(() -> login.data != null && screens.activity.isFinishing());
        String openid = (String) ((Map<?, ?>) login.data).get("openid");
        assertEquals("login", ((Map<?, ?>) login.data).get("action"));
        assertTrue(heard("app_passport_event", "openid=" + openid));
        assertEquals(true, page.call("passport", "is_login"));
        // the app's own account is bound to the passport one, with its profile
        until(() -> hostUser().containsKey("profile"));
        assertEquals(openid, hostUser().getJSONObject("host_account").getString("openid"));
        assertEquals("user8000", hostUser().getJSONObject("profile").getString("nick_name"));

        // The same callback is reused: after login, sign answers with the openid and the platform
        // instead of an errcode.
        page.call("passport", "sign", signed, "r-2");
        assertEquals(openid, ((Map<?, ?>) signed.data).get("openid"));
        assertEquals("android", ((Map<?, ?>) signed.data).get("platform"));
        WeexPage.Callback profile = new WeexPage.Callback();
        page.call("passport", "get_passport_profile", profile);
        assertEquals("user8000", answer(profile).getJSONObject("data").getString("nickname"));

        // get_other_profiles answers at once with a JSON string and reports further results later
        // as an "app_notify_service" event.
        JSONObject others = JSONObject.parseObject((String) page.call("passport", "get_other_profiles", openid));
        assertTrue(others.getBooleanValue("has_more"));
        until(() -> heard("app_notify_service", "other_profile"));

        // The nickname passed by the page reaches the editor as its "nickName" extra.
        Intent nickname = opened("show_modify_nickname", "user8000");
        assertEquals(ModifyNickNameActivity.class.getName(), nickname.getComponent().getClassName());
        assertEquals("user8000", nickname.getStringExtra("nickName"));
        // A change made directly through the library still reaches the page as a passport event.
        PassportAPI.getInstance().accountModifyNickname("Ada7");
        until(() -> heard("app_passport_event", "nickname=Ada7"));

        // Logging out raises an event and also removes the host_account binding from the app's
        // user record.
        page.call("passport", "logout");
        until(() -> heard("app_passport_event", "action=logout"));
        assertFalse(hostUser().containsKey("host_account"));
    }

    @Test
    public void pageConnectsWeChatOpensTheHeadImageAndHearsTheAccountGo() throws Exception {
        // Logs in through the screens without the page, then closes them so that only the page's
        // activity is left to receive results.
        PassportScreens.open().logIn("13800138000", "sunny2026");
        PassportScreens.closeAll();
        WeexPage.Callback apps = new WeexPage.Callback();
        page.call("passport", "get_third_party_apps", apps);
        assertTrue(answer(apps).getJSONArray("data").contains("WeChat"));

        WeexPage.Callback bound = new WeexPage.Callback();
        // Binding WeChat starts WeChat, and answerWeChat plays its reply; the bound account then
        // appears in the library's profile, and unbinding removes it.
        page.call("passport", "bind_third_app", bound, "wechat");
        PassportScreens.answerWeChat();
        assertEquals(0, answer(bound).getIntValue("status"));
        assertTrue(PassportAPI.getInstance().getAccountProfile().contains("wechat-alice"));
        WeexPage.Callback unbound = new WeexPage.Callback();
        page.call("passport", "unbind_third_app", unbound, "wechat");
        assertEquals(0, answer(unbound).getIntValue("status"));
        assertFalse(PassportAPI.getInstance().getAccountProfile().contains("wechat-alice"));
        // the other providers answer the page's activity, which hands the result to the module
        PassportScreens home = new PassportScreens(page.controller);
        for (String provider : new String[]{"huawei", "facebook", "twitter", "weibo"}) {
            WeexPage.Callback other = new WeexPage.Callback();
            page.call("passport", "bind_third_app", other, provider);
            home.answerProviderScreen();
            // The provider name is the assertion message, so a failure names the provider that
            // failed.
            assertEquals(provider, 0, answer(other).getIntValue("status"));
        }

        // With the WeChat package gone, binding answers with a prompt instead of starting WeChat.
        Providers.uninstall("com.tencent.mm");
        WeexPage.Callback missing = new WeexPage.Callback();
        page.call("passport", "bind_third_app", missing, "wechat");
        assertEquals("WeChat is not installed", answer(missing).getString("prompt"));

        Intent headimg = opened("show_modify_headimg", "https://img.example/head.jpg", true);
        assertEquals("https://img.example/head.jpg", headimg.getStringExtra("headUrl"));
        // getBooleanExtra defaults to false here, so a true result shows that the extra was set
        // from the call's argument.
        assertTrue(headimg.getBooleanExtra("canChanged", false));

        // Deleting through DeleteAccountActivity, outside the page, still reaches the page as an
        // account_delete event.
        new PassportScreens(Robolectric.buildActivity(DeleteAccountActivity.class,
                DeleteAccountActivity.newIntent(RuntimeEnvironment.getApplication(), ACCOUNT, "user8000", "")).setup())
                .delete(ACCOUNT, "sunny2026");
        until(() -> heard("app_passport_event", "action=account_delete"));
    }
}
