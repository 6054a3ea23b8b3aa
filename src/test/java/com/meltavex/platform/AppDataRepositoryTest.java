/*
 * Checks the content data jobs of the repository that PlatformWrapper holds: comments, favourites,
 * search, key-value storage, resource downloads, host-account binding and the errors for bad
 * requests. Jobs that answer by callback push their result string into the answers queue. answer()
 * waits up to five seconds for the next one and parses it. json() builds request bodies from
 * key/value pairs, and list() asserts status 0 before taking data.list. Storage and local user
 * calls return their JSON directly. Some tests reach the same data through the Weex resources
 * module or ContentLibrary's global config.
 */
package com.meltavex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.util.CustomParamConfig;
import com.meltavex.base.IResourceDownloadListener;
import com.sun.net.httpserver.HttpServer;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.WXModuleManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import stub.nativelib.ContentLibrary;

/** The content data jobs through the repository that WXApplication starts. */
@RunWith(RobolectricTestRunner.class)
public class AppDataRepositoryTest {
    /**
     * Taken from PlatformWrapper, so every test uses the repository that the application started.
     */
    private final AppDataRepository repo = PlatformWrapper.get_instance().get_data_repository();
    /**
     * Capacity ten: add() throws if more than ten answers pile up unread.
     */
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<>(10);

    private JSONObject answer() throws InterruptedException {
        // poll gives null after five seconds without an answer, which fails with "no answer"
        // instead of hanging.
        String json = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer", json);
        return JSONObject.parseObject(json);
    }

    private static String json(Object... pairs) {
        JSONObject object = new JSONObject();
        // Arguments alternate key and value; an odd count throws on pairs[i + 1], and a key that
        // is not a String fails the cast.
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        return object.toJSONString();
    }

    private static JSONArray list(JSONObject answer) {
        // The whole answer is the assertion message, so a failing status shows its prompt.
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("status"));
        return answer.getJSONObject("data").getJSONArray("list");
    }

    @Test
    public void commentIsListedForItsNewsItem() throws Exception {
        // The new comment's uuid must come back in the list for n-2, while the list for n-1 stays
        // empty.
        repo.create_comment(json("news_uuid", "n-2", "content", "Good to know"), (a, r) -> answers.add(r));
        String uuid = answer().getJSONObject("data").getString("uuid");
        repo.get_news_comment_list(json("news_uuid", "n-2"), (a, r) -> answers.add(r));
        JSONArray comments = list(answer());
        assertEquals(1, comments.size());
        assertEquals(uuid, comments.getJSONObject(0).getString("uuid"));
        repo.get_news_comment_list(json("news_uuid", "n-1"), (a, r) -> answers.add(r));
        assertTrue(list(answer()).isEmpty());
    }

    @Test
    public void favouriteIsCreatedListedAndDeleted() throws Exception {
        repo.create_favorite(json("news_uuid", "n-3"), (a, r) -> answers.add(r));
        assertEquals(0, answer().getIntValue("status"));
        repo.get_my_favorites("{}", (a, r) -> answers.add(r));
        assertEquals("n-3", list(answer()).getJSONObject(0).getString("uuid"));
        repo.delete_favorite(json("news_uuid", "n-3"), (a, r) -> answers.add(r));
        assertEquals(0, answer().getIntValue("status"));
        repo.get_my_favorites("{}", (a, r) -> answers.add(r));
        assertTrue(list(answer()).isEmpty());
        // Deleting a favourite that is already gone answers with a negative status.
        repo.delete_favorite(json("news_uuid", "n-3"), (a, r) -> answers.add(r));
        assertTrue(answer().getIntValue("status") < 0);
    }

    @Test
    public void storageSetsGetsRemovesAndClears() {
        repo.set_storage(json("key", "theme", "value", "dark"));
        repo.set_storage(json("key", "font", "value", "large"));
        // A stored value comes back under data.value; a removed or cleared key answers with a
        // negative status.
        assertEquals("dark", JSONObject.parseObject(repo.get_storage("theme")).getJSONObject("data").getString("value"));
        repo.remove_storage("theme");
        assertTrue(JSONObject.parseObject(repo.get_storage("theme")).getIntValue("status") < 0);
        repo.clear_storage();
        assertTrue(JSONObject.parseObject(repo.get_storage("font")).getIntValue("status") < 0);
    }

    @Test
    public void searchFindsNewsByKeyword() throws Exception {
        // Two news items match the keyword SOLAR, and n-3 comes first in the list.
        repo.search_news_list(json("keyword", "SOLAR"), (a, r) -> answers.add(r));
        JSONArray found = list(answer());
        assertEquals(2, found.size());
        assertEquals("n-3", found.getJSONObject(0).getString("uuid"));
    }

    @Test
    public void pageReadsVersionDataFromTheResourcesModule() {
        // A bare WXSDKInstance is enough for callModuleMethod to find the resources module by name
        // and call it with no arguments.
        WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        String current = (String) WXModuleManager.callModuleMethod(page.getInstanceId(), "resources",
                "get_current_version_data", new JSONArray());
        assertEquals("2.5.10", JSONObject.parseObject(current).getJSONObject("data").getString("version"));
        String related = (String) WXModuleManager.callModuleMethod(page.getInstanceId(), "resources",
                "get_version_related_info", new JSONArray());
        assertTrue(JSONObject.parseObject(related).getJSONObject("data").getBooleanValue("has_new_version"));
    }

    @Test
    public void greyThemeFollowsTheGlobalConfigWindow() {
        // Grey mode starts off; publishing a grey theme whose window runs from one minute before
        // now to one minute after turns it on.
        assertFalse(CustomParamConfig.is_grey_picture());
        long now = System.currentTimeMillis();
        JSONObject theme = new JSONObject();
        theme.put("category", "grey");
        theme.put("begin_timestamp", now - 60_000);
        theme.put("end_timestamp", now + 60_000);
        JSONObject config = new JSONObject();
        config.put("theme_config", theme);
        ContentLibrary.publish_global_config("change_logo_config", config);
        assertTrue(CustomParamConfig.is_grey_picture());
        // The flag is static, so it is switched back off for later tests.
        CustomParamConfig.set_grey_picture(false);
    }

    @Test
    public void resourceIsDownloadedIntoTheBundleFolder() throws Exception {
        byte[] body = new byte[100_000];
        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pkg/update.zip", exchange -> {
            // The declared length matches the body, so the client knows the total of 100,000 bytes
            // and can report progress up to 100.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            BlockingQueue<Boolean> finished = new ArrayBlockingQueue<>(1);
            Set<Long> taskIds = ConcurrentHashMap.newKeySet();
            // A one-element array lets the anonymous listener store the latest percent; -1 means
            // no progress notice arrived.
            int[] percent = {-1};
            repo.attach_download_listener("update", new IResourceDownloadListener() {
                public void notify_progress(long task_id, long total_size, int p) {
                    taskIds.add(task_id);
                    percent[0] = p;
                }

                public void notify_download_started(long task_id) {
                    taskIds.add(task_id);
                }

                public void notify_download_finished(long task_id, boolean success, String message) {
                    taskIds.add(task_id);
                    finished.add(success);
                }

                public void notify_download_paused(long task_id) {
                }
            });
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pkg/update.zip";
            assertTrue(repo.start_download_asset(url, "update", 1));
            // Waits up to ten seconds for the finished notice; a timeout gives null and fails the
            // equality.
            assertEquals(Boolean.TRUE, finished.poll(10, TimeUnit.SECONDS));
            // every notice names the one download, and the progress ends at 100 percent
            assertEquals(1, taskIds.size());
            assertEquals(100, percent[0]);
        } finally {
            // Stopped in finally so that a failed wait doesn't leave the port bound.
            server.stop(0);
        }
        assertTrue(repo.is_available("update"));
        File file = new File(repo.get_file_path("update"));
        // The download lands in the bundle folder as update.zip with all 100,000 bytes.
        assertEquals(new File(repo.get_bundle_dirname(), "update.zip"), file);
        assertEquals(body.length, file.length());
        // After the library starts again, the resource is still available at the same path.
        repo.do_init_native_data(); // the library starts again
        assertTrue(repo.is_available("update"));
        assertEquals(file.getPath(), repo.get_file_path("update"));
    }

    @Test
    public void hostAccountBindingShowsInTheLocalUser() throws Exception {
        // The first bind, with openid open-1, is stored as the local user's host_account.
        repo.third_login_bind("open-1", "uniq-1", "token-1", (a, r) -> answers.add(r));
        assertEquals(0, answer().getIntValue("status"));
        JSONObject user = JSONObject.parseObject(repo.get_local_user_info()).getJSONObject("data");
        assertEquals("open-1", user.getJSONObject("host_account").getString("openid"));
        // Binding a different openid leaves open-1 in place, and binding open-1 again removes
        // host_account.
        repo.third_login_bind("open-2", "", "", (a, r) -> answers.add(r));
        assertEquals("open-1", answer().getJSONObject("data").getJSONObject("host_account").getString("openid"));
        repo.third_login_bind("open-1", "", "", (a, r) -> answers.add(r));
        answer();
        assertFalse(JSONObject.parseObject(repo.get_local_user_info()).getJSONObject("data").containsKey("host_account"));
    }

    @Test
    public void requestsTheLibraryCannotTake() throws Exception {
        // An unknown action answers with status -1 and a prompt that names the action.
        JSONObject unknown = JSONObject.parseObject(repo.do_sync_get_data("action_no_such_thing", ""));
        assertEquals(-1, unknown.getIntValue("status"));
        assertTrue(unknown.getString("prompt").contains("action_no_such_thing"));

        // A favourite request without news_uuid gets a prompt that names the missing field.
        repo.create_favorite("{}", (a, r) -> answers.add(r));
        assertTrue(answer().getString("prompt").contains("news_uuid"));

        // no task: the Java side answers for itself
        repo.create_comment(json("news_uuid", "n-1"), (a, r) -> answers.add(a + r));
        // The callback joins the action name with the result, so one string checks both the action
        // and the bare status -1 answer.
        assertEquals("create_comment{\"status\":-1}", answers.poll(5, TimeUnit.SECONDS));
        repo.search_news_list("not json", (a, r) -> answers.add(a + r));
        assertEquals("search_news_list{\"status\":-1}", answers.poll(5, TimeUnit.SECONDS));
    }
}
