/*
 * Drives the custom_param module the way a page's JavaScript would, through WeexPage, and checks
 * what each method returns, passes to a callback or changes in the app: memory values, logs,
 * network state, started intents, the status bar, global events, the NavigatorManager page stack,
 * the input editor and deep links. Each WeexPage sets up a real WXHomePageActivity under
 * Robolectric, so the page stack is process-wide state shared by every test, and emptyStack clears
 * it first. Where a module call posts its work to the main thread, the test runs the main looper
 * before asserting, because the effect only shows once those tasks have run.
 */
package com.meltavex.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.appframework.R;
import com.alibaba.weex.commons.util.CustomParamConfig;
import com.alibaba.weex.commons.util.NavigatorManager;
import com.solrimex.shine.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The platform module (custom_param) as a page's JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformModuleTest {

    /**
     * Returns the stack as instance ids in the order peekPageStack gives them, oldest first and
     * top last, so tests can compare order with Arrays.asList; each element is cast to
     * NavigatorData, so any other element type would throw ClassCastException.
     */
    private static List<String> stack() {
        List<String> ids = new ArrayList<>();
        for (Object data : NavigatorManager.peekPageStack()) {
            ids.add(((NavigatorManager.NavigatorData) data).get_m_instance_id());
        }
        return ids;
    }

    /**
     * The stack lives beyond a single test, so it is emptied before each one; otherwise the id
     * lists asserted below would also hold pages from earlier tests.
     */
    @Before
    public void emptyStack() {
        NavigatorManager.clearPageStack();
    }

    @Test
    public void pageSharesValuesThroughTheModule() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        WeexPage page = new WeexPage();

        // getCustomParam answers through a callback rather than a return value, so Callback keeps
        // the map it receives in data for the assertions.
        WeexPage.Callback params = new WeexPage.Callback();
        page.call("custom_param", "getCustomParam", params);
        assertEquals("android", ((Map<?, ?>) params.data).get("platform"));
        assertTrue(((Map<?, ?>) params.data).containsKey("displayWidth"));

        // Memory values round-trip by key; after a delete, get returns an empty string rather than
        // null.
        page.call("custom_param", "store_data_in_memory", "draft", "hello");
        assertEquals("hello", page.call("custom_param", "get_data_in_memory", "draft"));
        page.call("custom_param", "delete_data_in_memory", "draft");
        assertEquals("", page.call("custom_param", "get_data_in_memory", "draft"));

        // get_platform_info returns a JSON string, not a map, so it is parsed before its fields
        // are read.
        JSONObject info = JSONObject.parseObject((String) page.call("custom_param", "get_platform_info"));
        assertEquals("2.5.10", info.getString("version"));
        assertTrue(info.getBooleanValue("release"));

        // The assertion only checks that the message text reached the Android log, whatever tag or
        // level the module used for level 0.
        page.call("custom_param", "log", 0, "page says hi");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "page says hi".equals(log.msg)));

        // isWifiConnected returns an int and follows the active network's type: the same CONNECTED
        // state gives 1 for TYPE_WIFI and 0 for TYPE_MOBILE.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, page.call("custom_param", "isWifiConnected"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, page.call("custom_param", "isWifiConnected"));

        // The argument is a JSON string with a url field; the ACTION_VIEW intent is read back from
        // the application's record of started activities.
        page.call("custom_param", "open_in_browser", "{\"url\":\"https://news.example/a\"}");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://news.example/a"), browser.getData());

        // The last four arguments are red, green, blue and alpha: 255, 0, 0, 255 gives opaque red,
        // 0xFFFF0000. With a first argument of 1, the light status bar flag must also be set.
        page.call("custom_param", "change_statusbar_style", 1, 255, 0, 0, 255);
        Activity activity = page.controller.get();
        assertEquals(0xFFFF0000, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // the app starts again on a turned device: the screen size turns too
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The same Callback is reused and its data is overwritten by the new answer, so the check
        // reads the landscape sizes, where width must exceed height.
        page.call("custom_param", "getCustomParam", params);
        Map<?, ?> screen = (Map<?, ?>) params.data;
        // Both sizes are parsed from their string form, so the check holds whether the map stores
        // numbers or strings.
        assertTrue(screen.toString(), Integer.parseInt(String.valueOf(screen.get("displayWidth")))
                > Integer.parseInt(String.valueOf(screen.get("displayHeight"))));
    }

    @Test
    public void appEventsReachOnlyLivePagesThatRegistered() throws Exception {
        WeexPage first = new WeexPage();
        WeexPage second = new WeexPage();
        WeexPage gone = new WeexPage();
        // Only first and gone register app_refresh; second registers a different name.
        first.call("custom_param", "register_app_global_event", "app_refresh");
        gone.call("custom_param", "register_app_global_event", "app_refresh");
        second.call("custom_param", "register_app_global_event", "refresh");
        // gone registered before its activity was destroyed, and it must receive nothing, so a
        // page's registration ends with its activity.
        gone.controller.pause().stop().destroy();

        // second receives app_refresh without having registered it, so the sending page gets its
        // own events.
        second.call("custom_param", "notify_global_event", "app_refresh", new JSONObject(), true);
        // Each event is recorded as its type followed by its params, so an empty JSONObject gives
        // app_refresh{}.
        assertEquals(Arrays.asList("app_refresh{}"), first.events);
        assertEquals(Arrays.asList("app_refresh{}"), second.events);
        assertTrue(gone.events.isEmpty());

        // second sends two more events with different flags and gets both, for 3 in all, while
        // first, registered only for app_refresh, stays at 1.
        second.call("custom_param", "notify_global_event", "app_local", new JSONObject(), false);
        second.call("custom_param", "notify_global_event", "local", new JSONObject(), true);
        assertEquals(1, first.events.size());
        assertEquals(3, second.events.size());
    }

    @Test
    public void pageStackFollowsPagesAndNavigatorPops() throws Exception {
        WeexPage home = new WeexPage();
        WeexPage list = new WeexPage();
        WeexPage detail = new WeexPage();
        // Each new page is pushed when it is created, so detail, created last, is at the top.
        assertEquals(Arrays.asList(home.id, list.id, detail.id), stack());
        assertEquals(detail.id, JSONObject.parseObject((String) home.call("custom_param", "top_page_stack")).getString("m_instance_id"));

        // Resuming an existing page moves its entry to the top rather than adding a second one:
        // the stack stays three long, with list now last.
        list.controller.pause().resume();
        assertEquals(Arrays.asList(home.id, detail.id, list.id), stack());
        assertEquals(3, JSONObject.parseObject((String) home.call("custom_param", "peek_page_stack")).getJSONArray("page_stack").size());

        // The instance id goes inside a JSON string. The activity is finished by a posted task, so
        // the looper runs before isFinishing is checked, and the entry leaves the stack even
        // though that activity is never destroyed here.
        home.call("custom_param", "romove_page_by_instance_id", "{\"instance_id\":\"" + detail.id + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.controller.get().isFinishing());
        assertEquals(Arrays.asList(home.id, list.id), stack());

        WeexPage more = new WeexPage();
        // to_home finishes every page above the bottom one, here list and more, and keeps home;
        // the stack is checked only after the test destroys those activities, as the system would.
        home.call("custom_param", "to_home");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.controller.get().isFinishing() && more.controller.get().isFinishing());
        assertFalse(home.controller.get().isFinishing());
        list.controller.pause().stop().destroy();
        more.controller.pause().stop().destroy();
        assertEquals(Arrays.asList(home.id), stack());

        WeexPage top = new WeexPage();
        // The opposite of to_home: pages below the top are finished, so home goes and top keeps
        // running.
        home.call("custom_param", "clean_background_pages");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.controller.get().isFinishing());
        assertFalse(top.controller.get().isFinishing());

        // push_page_data adds a path; the next page to register takes the top entry with that path
        // and its own instance id, which pop_page_stack then returns as JSON.
        home.call("custom_param", "push_page_data", "/root/news");
        WeexPage next = new WeexPage();
        assertEquals("/root/news", NavigatorManager.topPageStack().get_m_path());
        assertEquals(next.id, JSONObject.parseObject((String) home.call("custom_param", "pop_page_stack")).getString("m_instance_id"));
        home.call("custom_param", "clear_page_stack");
        assertTrue(stack().isEmpty());
        // no page is at the top of an empty stack, so the status bar stays
        int color = home.controller.get().getWindow().getStatusBarColor();
        // Same opaque red as in the first test; the expected value is the color read before the
        // call.
        home.call("custom_param", "change_statusbar_style", 1, 255, 0, 0, 255);
        assertEquals(color, home.controller.get().getWindow().getStatusBarColor());
    }

    @Test
    public void editorReturnsTheTextWithinItsLimits() throws Exception {
        WeexPage page = new WeexPage();
        WeexPage.Callback result = new WeexPage.Callback();
        // Arguments are the callback, hint, starting text, minimum length 2 and maximum length 5.
        // The editor is a separate activity, so the test builds it from the recorded intent.
        page.call("custom_param", "edit", result, "Say something", "", 2, 5);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WXInputActivity> editor = Robolectric.buildActivity(WXInputActivity.class, intent).setup();
        // a configuration change recreates the editor, which still answers the page
        editor.recreate();
        // Neither start nor recreation gives an answer; the callback is only filled when the
        // editor closes.
        assertNull(result.data);
        EditText text = editor.get().findViewById(R.id.editor);
        View send = editor.get().findViewById(R.id.send);
        TextView tip = editor.get().findViewById(R.id.tip_text);

        assertEquals("Say something", text.getHint().toString());
        // Empty text is under the minimum of 2, so send starts disabled and the tip states the
        // minimum.
        assertFalse(send.isEnabled());
        assertEquals("Enter at least 2 characters", tip.getText().toString());
        // The field keeps at most 5 characters: hello world, 11 long, is cut to hello, which meets
        // the minimum, enables send and makes the counter read length over maximum, 5/5.
        text.setText("hello world");
        assertEquals("hello", text.getText().toString());
        assertTrue(send.isEnabled());
        assertEquals("5/5", ((TextView) editor.get().findViewById(R.id.text_number)).getText().toString());

        // Sending finishes the editor, and the answer is read only after destroy, with action send
        // and the kept text.
        send.performClick();
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        assertEquals("send", ((Map<?, ?>) result.data).get("action"));
        assertEquals("hello", ((Map<?, ?>) result.data).get("text"));

        WeexPage.Callback saved = new WeexPage.Callback();
        // Empty hint, a starting text of 14 characters over the maximum of 5, and a minimum of 1.
        page.call("custom_param", "edit", saved, "", "draft and more", 1, 5);
        editor = Robolectric.buildActivity(WXInputActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // a starting text over the limit: the counter and send follow the text the field kept
        assertEquals("5/5", ((TextView) editor.get().findViewById(R.id.text_number)).getText().toString());
        assertTrue(editor.get().findViewById(R.id.send).isEnabled());
        // Leaving with back instead of send gives action save and the text the field kept, cut to
        // draft.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        assertEquals("save", ((Map<?, ?>) saved.data).get("action"));
        assertEquals("draft", ((Map<?, ?>) saved.data).get("text"));
    }

    @Test
    public void deepLinkReachesPages() throws Exception {
        // onNewIntent is called directly on the running launcher activity, as when a link arrives
        // while the app is open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        WeexPage home = new WeexPage();
        home.call("custom_param", "register_app_global_event", "app_web_launch_app");

        // data is the Base64 of a JSON object with no line breaks, so it stays one query value;
        // from is a separate query parameter.
        String data = Base64.encodeToString("{\"uuid\":\"n-3\",\"detail_url\":\"d\",\"list_image_url\":\"i\"}".getBytes(),
                Base64.NO_WRAP);
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shine://applaunch.example?from=mail&data=" + data))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        // The link is handled on the main looper, so the clock moves on a second before the merged
        // parameters are read back from memory as a JSON string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject params = JSONObject.parseObject(CustomParamConfig.get_memory_data(WebLaunchAppUtil.WEB_LAUNCH_APP_PARAMS));
        // The stored object combines the decoded data fields with the link's from value, and the
        // page registered for app_web_launch_app gets an event with empty params.
        assertEquals("n-3", params.getString("uuid"));
        assertEquals("mail", params.getString("from"));
        assertEquals(Arrays.asList("app_web_launch_app{}"), home.events);

        // data that is no Base64 JSON object: the link's other values still reach the page
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shine://applaunch.example?from=sms&data=%25%25"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // from is updated while uuid is absent, so fields from the earlier link are not kept, and
        // the page still gets a second event.
        params = JSONObject.parseObject(CustomParamConfig.get_memory_data(WebLaunchAppUtil.WEB_LAUNCH_APP_PARAMS));
        assertEquals("sms", params.getString("from"));
        assertNull(params.getString("uuid"));
        assertEquals(2, home.events.size());
    }
}
