package com.meltavex.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountPasswordData;
import com.meltavex.base.IAsyncJsonCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A user at the passport screens: what is in front, typing, tapping, and the codes in the log. */
class PassportScreens {
    private static final List<PassportScreens> sOpened = new ArrayList<>();
    private final ActivityController<? extends FragmentActivity> controller;
    final FragmentActivity activity;

    PassportScreens(ActivityController<? extends FragmentActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        sOpened.add(this);
    }

    /** Opens the passport the way a page does, through PassportAPI.login. */
    static PassportScreens open() {
        PassportAPI.getInstance().login(RuntimeEnvironment.getApplication(), false);
        return started(LoginActivity.class);
    }

    /** The screen that the app started last, of the given class, as Android brings it up. */
    static PassportScreens started(Class<? extends FragmentActivity> screen) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return new PassportScreens(Robolectric.buildActivity(screen, started).setup());
    }

    /** Enters a registered number and a password on the login form. */
    void enterPassword(String mobile, String password) {
        waitFor(FragmentLogin.class);
        type(R.id.mobile, mobile);
        tap(R.id.next_button);
        waitFor(FragmentPassword.class);
        type(R.id.password, password);
        tap(R.id.next_button);
    }

    /** Logs in on the login form with a password; the profile is in front afterwards. */
    void logIn(String mobile, String password) {
        enterPassword(mobile, password);
        waitFor(FragmentProfile.class);
    }

    /** Goes through the delete form: codes, password, confirmation. */
    void delete(String account, String password) {
        waitFor(FragmentDeleteAccount.class);
        fillCodes(account);
        type(R.id.password, password);
        tap(R.id.delete_button);
        tapInDialog(R.id.button2);
    }

    /**
     * Closes the screens opened so far, so that their listeners leave the passport (which, like
     * the process, outlives a test).
     */
    static void closeAll() {
        for (PassportScreens screens : sOpened) {
            if (!screens.activity.isDestroyed()) {
                screens.controller.pause().stop().destroy();
            }
        }
        sOpened.clear();
    }

    /** Lets the account library and the main thread work until the condition holds. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    Fragment front() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** Waits for a screen of the given class in front. */
    <T extends Fragment> T waitFor(Class<T> screen) {
        until(() -> screen.isInstance(front()) && front().getView() != null);
        return screen.cast(front());
    }

    View view(int id) {
        View view = front().getView().findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    void tap(int id) {
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog in front (PassportAlert: button2 confirms, button1 cancels). */
    static void tapInDialog(int id) {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the captcha that the form shows (the last one the library issued), gets it checked and
     * an SMS code sent as the form's button does, and fills both in.
     */
    void fillCodes(String account) {
        until(() -> ((ImageButton) view(R.id.captcha_image)).getDrawable() != null);
        type(R.id.captcha_text, captcha());
        int before = ShadowLog.getLogsForTag("passport").size();
        tap(R.id.verification_button);
        until(() -> ShadowLog.getLogsForTag("passport").size() > before);
        type(R.id.verification_text, sms(account));
    }

    /**
     * Plays Android returning the result of the provider screen (sign-in or share) that the
     * passport started: the screen runs, and its result goes back to the passport activity.
     */
    void answerProviderScreen() throws ClassNotFoundException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no provider screen", started);
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays WeChat answering: it starts the app's wxapi.WXEntryActivity, an alias that Android
     * resolves to the activity it names, with the answer.
     */
    static void answerWeChat() throws Exception {
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no answer from WeChat", answer);
        ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(answer.getComponent(), 0);
        Robolectric.buildActivity(Class.forName(entry.targetActivity).asSubclass(Activity.class), answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the account library and waits for its answer to action. */
    static String await(String action, Runnable call) {
        String[] answer = new String[1];
        IPassportSDK.IActionListener listener = json -> answer[0] = json;
        PassportAPI.getInstance().registerActionListerner(action, listener);
        call.run();
        until(() -> answer[0] != null);
        PassportAPI.getInstance().unregisterActionListerner(action, listener);
        return answer[0];
    }

    /** Makes a headless passport call (PassportWrapper) and waits for its answer. */
    static JSONObject answer(Consumer<IAsyncJsonCallback> call) {
        String[] answer = new String[1];
        call.accept((mark, json) -> answer[0] = json);
        until(() -> answer[0] != null);
        return JSONObject.parseObject(answer[0]);
    }

    /** Registers an account as the registration form does, without the screens. */
    static void register(String account, String password) {
        PassportAPI api = PassportAPI.getInstance();
        await("action_generate_captcha", () -> api.generateCaptcha(account));
        String uuid = code("captcha (\\S+):");
        String code = captcha();
        await("action_verify_captcha", () -> api.verifyCaptcha(uuid, code));
        await("action_generate_sms", () -> api.generateSms(uuid, code, account, "1977814"));
        AccountPasswordData data = new AccountPasswordData();
        data.setUsername(account);
        data.setCaptcha_code(code);
        data.setCode(sms(account));
        data.setPassword(password);
        data.setAuthorcode(PassportUtils.encryption(password));
        String answer = await("action_register", () -> api.accountRegister(data));
        assertTrue(answer, answer.contains("\"code\":0"));
    }

    /** The last code the account library issued whose log line matches, e.g. "SMS code for 0086...: (\d+)". */
    static String code(String regex) {
        String code = null;
        Pattern pattern = Pattern.compile(regex);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("passport")) {
            Matcher matcher = pattern.matcher(item.msg);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        assertNotNull("no code for " + regex, code);
        return code;
    }

    static String captcha() {
        return code("captcha .*: (\\w+)");
    }

    static String sms(String account) {
        return code("SMS code for " + account + ": (\\d+)");
    }
}
