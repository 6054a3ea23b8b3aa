package com.meltavex.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.appframework.R;
import com.alibaba.weex.commons.util.CustomParamConfig;
import com.alibaba.weex.commons.util.NavigatorManager;
import com.solrimex.shine.MainActivity;
import com.solrimex.shine.WXHomePageActivity;

import org.apache.weex.WXSDKManager;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.WXModuleManager;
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

    /** A Weex page whose bundle has rendered, so its modules are attached. */
    private static class Page {
        final ActivityController<WXHomePageActivity> controller;
        final String id;
        final List<String> events = new ArrayList<>();

        Page() throws InterruptedException {
            int before = NavigatorManager.peekPageStack().size();
            controller = Robolectric.buildActivity(WXHomePageActivity.class).setup();
            for (int i = 0; i < 100 && NavigatorManager.peekPageStack().size() == before; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            id = NavigatorManager.topPageStack().get_m_instance_id();
            WXSDKManager.getInstance().getSDKInstance(id).addEventListener((ref, type, params) -> events.add(type + params));
        }

        Object call(String method, Object... args) {
            return WXModuleManager.callModuleMethod(id, "custom_param", method, new JSONArray(Arrays.asList(args)));
        }
    }

    private static class Callback implements JSCallback {
        Object data;

        public void invoke(Object data) {
            this.data = data;
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }

    private static List<String> stack() {
        List<String> ids = new ArrayList<>();
        for (Object data : NavigatorManager.peekPageStack()) {
            ids.add(((NavigatorManager.NavigatorData) data).get_m_instance_id());
        }
        return ids;
    }

    @Before
    public void emptyStack() {
        NavigatorManager.clearPageStack();
    }

    @Test
    public void pageSharesValuesThroughTheModule() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Page page = new Page();

        Callback params = new Callback();
        page.call("getCustomParam", params);
        assertEquals("android", ((Map<?, ?>) params.data).get("platform"));
        assertTrue(((Map<?, ?>) params.data).containsKey("displayWidth"));

        page.call("store_data_in_memory", "draft", "hello");
        assertEquals("hello", page.call("get_data_in_memory", "draft"));
        page.call("delete_data_in_memory", "draft");
        assertEquals("", page.call("get_data_in_memory", "draft"));

        JSONObject info = JSONObject.parseObject((String) page.call("get_platform_info"));
        assertEquals("2.5.10", info.getString("version"));
        assertTrue(info.getBooleanValue("release"));

        page.call("log", 0, "page says hi");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "page says hi".equals(log.msg)));

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, page.call("isWifiConnected"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, page.call("isWifiConnected"));

        page.call("open_in_browser", "{\"url\":\"https://news.example/a\"}");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://news.example/a"), browser.getData());

        page.call("change_statusbar_style", 1, 255, 0, 0, 255);
        Activity activity = page.controller.get();
        assertEquals(0xFFFF0000, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void appEventsReachOnlyLivePagesThatRegistered() throws Exception {
        Page first = new Page();
        Page second = new Page();
        Page gone = new Page();
        first.call("register_app_global_event", "app_refresh");
        gone.call("register_app_global_event", "app_refresh");
        second.call("register_app_global_event", "refresh");
        gone.controller.pause().stop().destroy();

        second.call("notify_global_event", "app_refresh", new JSONObject(), true);
        assertEquals(Arrays.asList("app_refresh{}"), first.events);
        assertEquals(Arrays.asList("app_refresh{}"), second.events);
        assertTrue(gone.events.isEmpty());

        second.call("notify_global_event", "app_local", new JSONObject(), false);
        second.call("notify_global_event", "local", new JSONObject(), true);
        assertEquals(1, first.events.size());
        assertEquals(3, second.events.size());
    }

    @Test
    public void pageStackFollowsPagesAndNavigatorPops() throws Exception {
        Page home = new Page();
        Page list = new Page();
        Page detail = new Page();
        assertEquals(Arrays.asList(home.id, list.id, detail.id), stack());
        assertEquals(detail.id, JSONObject.parseObject((String) home.call("top_page_stack")).getString("m_instance_id"));

        list.controller.pause().resume();
        assertEquals(Arrays.asList(home.id, detail.id, list.id), stack());
        assertEquals(3, JSONObject.parseObject((String) home.call("peek_page_stack")).getJSONArray("page_stack").size());

        home.call("romove_page_by_instance_id", "{\"instance_id\":\"" + detail.id + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.controller.get().isFinishing());
        assertEquals(Arrays.asList(home.id, list.id), stack());

        Page more = new Page();
        home.call("to_home");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.controller.get().isFinishing() && more.controller.get().isFinishing());
        assertFalse(home.controller.get().isFinishing());
        list.controller.pause().stop().destroy();
        more.controller.pause().stop().destroy();
        assertEquals(Arrays.asList(home.id), stack());

        Page top = new Page();
        home.call("clean_background_pages");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.controller.get().isFinishing());
        assertFalse(top.controller.get().isFinishing());

        home.call("push_page_data", "/root/news");
        Page next = new Page();
        assertEquals("/root/news", NavigatorManager.topPageStack().get_m_path());
        assertEquals(next.id, JSONObject.parseObject((String) home.call("pop_page_stack")).getString("m_instance_id"));
        home.call("clear_page_stack");
        assertTrue(stack().isEmpty());
    }

    @Test
    public void editorReturnsTheTextWithinItsLimits() throws Exception {
        Page page = new Page();
        Callback result = new Callback();
        page.call("edit", result, "Say something", "", 2, 5);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WXInputActivity> editor = Robolectric.buildActivity(WXInputActivity.class, intent).setup();
        EditText text = editor.get().findViewById(R.id.editor);
        View send = editor.get().findViewById(R.id.send);
        TextView tip = editor.get().findViewById(R.id.tip_text);

        assertEquals("Say something", text.getHint().toString());
        assertFalse(send.isEnabled());
        assertEquals("Enter at least 2 characters", tip.getText().toString());
        text.setText("hello world");
        assertEquals("hello", text.getText().toString());
        assertTrue(send.isEnabled());
        assertEquals("5/5", ((TextView) editor.get().findViewById(R.id.text_number)).getText().toString());

        send.performClick();
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        assertEquals("send", ((Map<?, ?>) result.data).get("action"));
        assertEquals("hello", ((Map<?, ?>) result.data).get("text"));

        Callback saved = new Callback();
        page.call("edit", saved, "", "draft", 1, 500);
        editor = Robolectric.buildActivity(WXInputActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        assertEquals("save", ((Map<?, ?>) saved.data).get("action"));
        assertEquals("draft", ((Map<?, ?>) saved.data).get("text"));
    }

    @Test
    public void deepLinkReachesPagesEvenWithBadData() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Page home = new Page();
        home.call("register_app_global_event", "app_web_launch_app");

        String data = Base64.encodeToString("{\"uuid\":\"n-3\",\"detail_url\":\"d\",\"list_image_url\":\"i\"}".getBytes(),
                Base64.NO_WRAP);
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shine://applaunch.example?from=mail&data=" + data))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject params = JSONObject.parseObject(CustomParamConfig.get_memory_data(WebLaunchAppUtil.WEB_LAUNCH_APP_PARAMS));
        assertEquals("n-3", params.getString("uuid"));
        assertEquals("mail", params.getString("from"));
        assertEquals(Arrays.asList("app_web_launch_app{}"), home.events);

        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shine://applaunch.example?from=sms&data=%%%not-base64"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        params = JSONObject.parseObject(CustomParamConfig.get_memory_data(WebLaunchAppUtil.WEB_LAUNCH_APP_PARAMS));
        assertEquals("sms", params.getString("from"));
        assertFalse(params.containsKey("uuid"));
        assertEquals(2, home.events.size());
    }
}
