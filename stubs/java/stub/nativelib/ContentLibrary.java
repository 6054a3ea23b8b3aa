/*
 * Stand-in for native-lib, the content library behind com.meltavex.platform. It keeps its data in
 * a store of its own (files/native-lib/store.json), seeded once from content_seed.json (in
 * stubs/data), and answers every action from the request and that store: columns, ads, news lists
 * and search, comments, likes, favourites, history, feedback, messages, the local user and the
 * host account bound to it, key/value storage, the global config, version data, and resource
 * downloads into the bundle folder (reported through the reverse action
 * reverse_action_resource_download).
 */
package stub.nativelib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.weex.commons.util.CustomParamConfig;
import com.meltavex.base.A_PlatformEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ContentLibrary extends NativeLibrary {
    private static final ContentLibrary sInstance = new ContentLibrary();

    public static Object call(String name, Object self, Object[] args) {
        return sInstance.dispatch(name, self, args);
    }

    /**
     * What the server side would publish: a new global config entry, which the library stores
     * and hands to the app through CustomParamConfig.process_general_pipe_info.
     */
    public static void publish_global_config(String name, JSONObject value) {
        synchronized (sInstance) {
            sInstance.store.getJSONObject("global_config").put(name, value);
            sInstance.save();
        }
        JSONObject event = new JSONObject();
        event.put("name", name);
        CustomParamConfig.process_general_pipe_info((A_PlatformEngine) sInstance.engine, "type_global_config_changed", event);
    }

    /** Fields an action cannot do without. */
    private static final Map<String, String[]> REQUIRED = new HashMap<>();
    /** Actions whose Java side handles task id 0: a request they cannot take gets no task. */
    private static final Set<String> NO_TASK_ACTIONS = new HashSet<>(Arrays.asList("action_create_comment",
            "action_get_news_comment_list", "action_get_news_list", "action_search_news_list"));

    static {
        String[] newsUuid = {"news_uuid"};
        REQUIRED.put("action_create_comment", new String[]{"news_uuid", "content"});
        REQUIRED.put("action_get_news_comment_list", newsUuid);
        REQUIRED.put("action_get_news_list", new String[0]);
        REQUIRED.put("action_search_news_list", new String[]{"keyword"});
        REQUIRED.put("action_create_like", newsUuid);
        REQUIRED.put("action_create_favorite", newsUuid);
        REQUIRED.put("action_delete_favorite", newsUuid);
        REQUIRED.put("action_create_history", newsUuid);
        REQUIRED.put("action_create_feedback", new String[]{"content"});
        REQUIRED.put("action_change_message_state", new String[]{"message_uuid", "state"});
        REQUIRED.put("action_get_data_for_category_uuid", new String[]{"category_uuid"});
        REQUIRED.put("action_get_ad_data", new String[]{"position"});
        REQUIRED.put("action_get_column_item_info", new String[]{"column_uuid"});
        REQUIRED.put("action_get_topics_in_topview", new String[]{"top_view"});
        REQUIRED.put("action_update_user_explore", new String[]{"filter_uuids"});
        REQUIRED.put("action_set_storage_info", new String[]{"key"});
        REQUIRED.put("action_get_global_config_data", new String[]{"name"});
        REQUIRED.put("action_update_user_profile", new String[0]);
        REQUIRED.put("action_resource_download", new String[]{"action"});
    }

    private final ExecutorService downloader = Executors.newCachedThreadPool();
    private final AtomicLong nextRequestId = new AtomicLong(1);
    private File storeFile;
    private File bundleDir;
    private JSONObject store;
    /**
     * Downloads by their key ("sha1"), the finished ones also in the store (key and URL), and the
     * listeners' request ids by key.
     */
    private final Map<String, Download> downloads = new HashMap<>();
    private final Map<Long, String> listeners = new HashMap<>();

    @Override
    protected synchronized void on_init() {
        File dir = new File(application.getFilesDir(), "native-lib");
        dir.mkdirs();
        storeFile = new File(dir, "store.json");
        bundleDir = bundle_dir();
        downloads.clear();
        listeners.clear();
        try (InputStream in = storeFile.isFile() ? new FileInputStream(storeFile)
                : ContentLibrary.class.getResourceAsStream("content_seed.json")) {
            store = JSON.parseObject(read(in));
        } catch (IOException e) {
            throw new IllegalStateException("content store", e);
        }
        store.putIfAbsent("storage", new JSONObject());
        store.putIfAbsent("downloads", new JSONObject());
        for (String key : store.getJSONObject("downloads").keySet()) {
            Download download = new Download(key, store.getJSONObject("downloads").getString(key), 0);
            download.done = true;
            downloads.put(key, download);
        }
        for (String list : new String[]{"comments", "favorites", "history", "feedback"}) {
            store.putIfAbsent(list, new JSONArray());
        }
        save();
    }

    @Override
    protected long async_do_action(String action, String json) {
        if (NO_TASK_ACTIONS.contains(action) && bad_request(action, json) != null) {
            return 0;
        }
        return super.async_do_action(action, json);
    }

    @Override
    protected Object other(String name, Object[] args) {
        if (name.equals("async_third_login_bind")) {
            JSONObject request = new JSONObject();
            request.put("openid", args[0]);
            request.put("openid_uniq", args[1]);
            request.put("access_token", args[2]);
            return super.async_do_action("third_login_bind", request.toJSONString());
        }
        return super.other(name, args);
    }

    /** Null when the request has what the action needs, else the reason. */
    private static String bad_request(String action, String json) {
        String[] required = REQUIRED.get(action);
        if (required == null) {
            return null;
        }
        JSONObject request = parse(json);
        if (request == null) {
            return "bad request for " + action;
        }
        for (String field : required) {
            Object value = request.get(field);
            if (value == null || "".equals(value)) {
                return "missing " + field;
            }
        }
        return null;
    }

    private static JSONObject parse(String json) {
        try {
            return JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected synchronized JSONObject sync_get_data(String action, String json) {
        String bad = bad_request(action, json);
        if (bad != null) {
            return error(-2, bad);
        }
        JSONObject request = REQUIRED.containsKey(action) ? parse(json) : null;
        switch (action) {
            case "action_get_columns": {
                List<JSONObject> columns = objects(store.getJSONArray("columns"));
                columns.sort(Comparator.comparingInt(c -> c.getIntValue("order")));
                return ok(columns);
            }
            case "action_get_ad_data":
                return ok(where(store.getJSONArray("ads"), "position", request.getString("position")));
            case "action_get_version_upgrade_data":
                return ok(upgrade_data());
            case "action_get_explore_filters":
                return ok(store.getJSONArray("explore_filters"));
            case "action_get_user_explore_data":
                return ok(store.getJSONObject("user_explore"));
            case "action_get_column_item_info": {
                JSONObject column = first(store.getJSONArray("columns"), "uuid", request.getString("column_uuid"));
                if (column == null) {
                    return error(-3, "no column " + request.getString("column_uuid"));
                }
                JSONObject data = new JSONObject();
                data.put("column", column);
                data.put("items", descending(where(store.getJSONArray("news"), "column_uuid", column.getString("uuid")), "publish_time"));
                return ok(data);
            }
            case "action_get_topics_in_topview": {
                List<JSONObject> topics = new ArrayList<>();
                for (JSONObject topic : where(store.getJSONArray("topics"), "top_view", request.getString("top_view"))) {
                    JSONObject item = (JSONObject) topic.clone();
                    List<JSONObject> news = new ArrayList<>();
                    for (Object uuid : topic.getJSONArray("news_uuids")) {
                        news.add(news((String) uuid));
                    }
                    item.put("news", news);
                    topics.add(item);
                }
                return ok(topics);
            }
            case "action_get_like_datas":
                return ok(like_datas(parse(json)));
            case "action_get_local_user_info":
                return ok(store.getJSONObject("local_user"));
            case "action_get_search_hot_keywords":
                return ok(store.getJSONArray("hot_keywords"));
            case "action_set_storage_info": {
                store.getJSONObject("storage").put(request.getString("key"), request.get("value"));
                save();
                return ok(request);
            }
            case "action_get_storage_info": {
                if (!store.getJSONObject("storage").containsKey(json)) {
                    return error(-3, "nothing stored under " + json);
                }
                JSONObject data = new JSONObject();
                data.put("key", json);
                data.put("value", store.getJSONObject("storage").get(json));
                return ok(data);
            }
            case "action_remove_storage_info": {
                boolean removed = store.getJSONObject("storage").remove(json) != null;
                save();
                JSONObject data = new JSONObject();
                data.put("removed", removed);
                return ok(data);
            }
            case "action_clear_storage_info":
                store.put("storage", new JSONObject());
                save();
                return ok(new JSONObject());
            case "action_get_global_config_data": {
                JSONObject entry = store.getJSONObject("global_config").getJSONObject(request.getString("name"));
                return entry == null ? error(-3, "no global config " + request.getString("name")) : ok(entry);
            }
            case "action_get_current_version_data":
                return ok(current_version());
            case "action_get_new_version_data":
                return ok(store.getJSONObject("new_version"));
            case "action_get_version_related_info": {
                JSONObject data = upgrade_data();
                data.put("main_package_id", config.getString("main_package_id"));
                data.put("project_name", config.getString("project_name"));
                data.put("uniq_system_id", config.getString("uniq_system_id"));
                return ok(data);
            }
            case "action_get_debug_data": {
                JSONObject data = new JSONObject();
                data.put("module_configs", config);
                data.put("store_file", storeFile.getAbsolutePath());
                data.put("bundle_dir", bundleDir.getAbsolutePath());
                data.put("news", store.getJSONArray("news").size());
                data.put("comments", store.getJSONArray("comments").size());
                data.put("favorites", store.getJSONArray("favorites").size());
                return ok(data);
            }
            case "action_resource_download":
                return resource_download(request);
            default:
                return unknown(action);
        }
    }

    @Override
    protected synchronized JSONObject async_answer(String action, String json) {
        String bad = bad_request(action, json);
        if (bad != null) {
            return error(-2, bad);
        }
        JSONObject request = parse(json);
        switch (action) {
            case "action_create_comment": {
                if (news(request.getString("news_uuid")) == null) {
                    return error(-3, "no news " + request.getString("news_uuid"));
                }
                JSONObject user = store.getJSONObject("local_user");
                JSONObject comment = new JSONObject();
                comment.put("uuid", "c-" + next_id());
                comment.put("news_uuid", request.getString("news_uuid"));
                comment.put("content", request.getString("content"));
                comment.put("reply_to", request.getString("reply_to"));
                comment.put("user_uuid", user.getString("uuid"));
                comment.put("nickname", user.getString("nickname"));
                comment.put("time", System.currentTimeMillis());
                store.getJSONArray("comments").add(comment);
                save();
                return ok(comment);
            }
            case "action_get_news_comment_list":
                return ok(page(descending(where(store.getJSONArray("comments"), "news_uuid",
                        request.getString("news_uuid")), "time"), request));
            case "action_get_my_comments":
                return ok(page(descending(my_comments(), "time"), request));
            case "action_get_reply_my_comments": {
                Set<String> mine = new HashSet<>();
                for (JSONObject comment : my_comments()) {
                    mine.add(comment.getString("uuid"));
                }
                List<JSONObject> replies = new ArrayList<>();
                for (JSONObject comment : objects(store.getJSONArray("comments"))) {
                    if (mine.contains(comment.getString("reply_to"))) {
                        replies.add(comment);
                    }
                }
                return ok(page(descending(replies, "time"), request));
            }
            case "action_get_news_list":
                return ok(page(news_list(request), request));
            case "action_search_news_list": {
                String keyword = request.getString("keyword").toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject news : objects(store.getJSONArray("news"))) {
                    if ((news.getString("title") + " " + news.getString("summary")).toLowerCase(Locale.ROOT).contains(keyword)
                            || news.getJSONArray("tags").contains(keyword)) {
                        found.add(news);
                    }
                }
                return ok(page(descending(found, "publish_time"), request));
            }
            case "action_update_user_explore": {
                for (Object uuid : request.getJSONArray("filter_uuids")) {
                    if (first(store.getJSONArray("explore_filters"), "uuid", (String) uuid) == null) {
                        return error(-3, "no filter " + uuid);
                    }
                }
                JSONObject explore = new JSONObject();
                explore.put("filter_uuids", request.getJSONArray("filter_uuids"));
                store.put("user_explore", explore);
                save();
                return ok(explore);
            }
            case "action_create_like": {
                JSONObject news = news(request.getString("news_uuid"));
                if (news == null) {
                    return error(-3, "no news " + request.getString("news_uuid"));
                }
                JSONArray liked = liked();
                if (!liked.contains(news.getString("uuid"))) {
                    liked.add(news.getString("uuid"));
                    news.put("like_count", news.getIntValue("like_count") + 1);
                    save();
                }
                return ok(like_datas(request).get(0));
            }
            case "action_create_favorite":
            case "action_create_history": {
                JSONObject news = news(request.getString("news_uuid"));
                if (news == null) {
                    return error(-3, "no news " + request.getString("news_uuid"));
                }
                JSONArray list = store.getJSONArray(action.equals("action_create_favorite") ? "favorites" : "history");
                JSONObject entry = first(list, "news_uuid", news.getString("uuid"));
                if (entry != null) {
                    list.remove(entry);
                }
                entry = new JSONObject();
                entry.put("news_uuid", news.getString("uuid"));
                entry.put("time", System.currentTimeMillis());
                list.add(entry);
                save();
                return ok(entry);
            }
            case "action_delete_favorite": {
                JSONObject entry = first(store.getJSONArray("favorites"), "news_uuid", request.getString("news_uuid"));
                if (entry == null) {
                    return error(-3, "not a favourite: " + request.getString("news_uuid"));
                }
                store.getJSONArray("favorites").remove(entry);
                save();
                return ok(entry);
            }
            case "action_get_my_favorites":
                return ok(page(news_of(store.getJSONArray("favorites")), request));
            case "action_get_my_history":
                return ok(page(news_of(store.getJSONArray("history")), request));
            case "action_create_feedback": {
                JSONObject feedback = new JSONObject();
                feedback.put("uuid", "fb-" + next_id());
                feedback.put("content", request.getString("content"));
                feedback.put("contact", request.getString("contact"));
                feedback.put("time", System.currentTimeMillis());
                store.getJSONArray("feedback").add(feedback);
                save();
                return ok(feedback);
            }
            case "action_get_my_message":
                return ok(page(descending(objects(store.getJSONArray("messages")), "time"), request));
            case "action_change_message_state": {
                JSONObject message = first(store.getJSONArray("messages"), "uuid", request.getString("message_uuid"));
                if (message == null) {
                    return error(-3, "no message " + request.getString("message_uuid"));
                }
                message.put("state", request.getIntValue("state"));
                save();
                return ok(message);
            }
            case "action_get_data_for_category_uuid":
                return ok(page(descending(where(store.getJSONArray("news"), "category_uuid",
                        request.getString("category_uuid")), "publish_time"), request));
            case "action_get_recommend_data":
                return ok(recommend(request == null ? null : request.getString("news_uuid")));
            case "action_update_user_profile":
                store.getJSONObject("local_user").put("profile", request);
                save();
                return ok(store.getJSONObject("local_user"));
            case "third_login_bind":
                return third_login_bind(request);
            default:
                return sync_get_data(action, json);
        }
    }

    /**
     * Binds the host account of a passport login to the local user, or unbinds it when the login
     * is gone (no openid_uniq), then asks the Java side for the account's profile.
     */
    private JSONObject third_login_bind(JSONObject request) {
        if (request == null || request.getString("openid") == null || request.getString("openid").isEmpty()) {
            return error(-2, "missing openid");
        }
        JSONObject user = store.getJSONObject("local_user");
        String openid = request.getString("openid");
        if (request.getString("openid_uniq") == null || request.getString("openid_uniq").isEmpty()) {
            JSONObject bound = user.getJSONObject("host_account");
            if (bound != null && openid.equals(bound.getString("openid"))) {
                user.remove("host_account");
                user.remove("profile");
            }
        } else {
            JSONObject account = new JSONObject();
            account.put("openid", openid);
            account.put("openid_uniq", request.getString("openid_uniq"));
            account.put("bind_time", System.currentTimeMillis());
            user.put("host_account", account);
            JSONObject ask = new JSONObject();
            ask.put("openid", openid);
            reverse_action("reverse_action_third_login_bind", ask.toJSONString(), new ReverseReply() {
                @Override
                public void on_reply(String profile) {
                    JSONObject parsed = parse(profile);
                    synchronized (ContentLibrary.this) {
                        JSONObject current = store.getJSONObject("local_user");
                        if (parsed != null && current.containsKey("host_account")) {
                            current.put("profile", parsed);
                            save();
                        }
                    }
                }
            });
        }
        save();
        return ok(user);
    }

    private List<JSONObject> news_list(JSONObject request) {
        List<String> filterUuids = new ArrayList<>();
        if (request.getString("filter_uuid") != null) {
            filterUuids.add(request.getString("filter_uuid"));
        } else if (request.getString("column_uuid") == null) {
            // the explore list: the filters the user chose
            for (Object uuid : store.getJSONObject("user_explore").getJSONArray("filter_uuids")) {
                filterUuids.add((String) uuid);
            }
        }
        List<JSONObject> news = objects(store.getJSONArray("news"));
        String sort = "publish_time";
        if (request.getString("column_uuid") != null) {
            news = where(store.getJSONArray("news"), "column_uuid", request.getString("column_uuid"));
        }
        List<JSONObject> result = filterUuids.isEmpty() ? news : new ArrayList<JSONObject>();
        for (String uuid : filterUuids) {
            JSONObject filter = first(store.getJSONArray("explore_filters"), "uuid", uuid);
            if (filter == null) {
                continue;
            }
            sort = filter.getString("sort");
            for (JSONObject item : news) {
                String column = filter.getString("column_uuid");
                if ((column == null || column.equals(item.getString("column_uuid"))) && !result.contains(item)) {
                    result.add(item);
                }
            }
        }
        return descending(result, sort);
    }

    private List<JSONObject> recommend(String newsUuid) {
        JSONObject base = newsUuid == null ? null : news(newsUuid);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject news : objects(store.getJSONArray("news"))) {
            if (base == null) {
                result.add(news);
            } else if (!news.getString("uuid").equals(newsUuid)
                    && (news.getString("column_uuid").equals(base.getString("column_uuid"))
                    || !Collections.disjoint(news.getJSONArray("tags"), base.getJSONArray("tags")))) {
                result.add(news);
            }
        }
        return descending(result, "like_count").subList(0, Math.min(3, result.size()));
    }

    private List<JSONObject> like_datas(JSONObject request) {
        JSONArray uuids = request == null ? null : request.getJSONArray("news_uuids");
        if (uuids == null) {
            uuids = new JSONArray();
            if (request != null && request.getString("news_uuid") != null) {
                uuids.add(request.getString("news_uuid"));
            }
        }
        List<JSONObject> result = new ArrayList<>();
        for (Object uuid : uuids) {
            JSONObject news = news((String) uuid);
            if (news != null) {
                JSONObject like = new JSONObject();
                like.put("news_uuid", uuid);
                like.put("like_count", news.getIntValue("like_count"));
                like.put("liked", liked().contains(uuid));
                result.add(like);
            }
        }
        return result;
    }

    private JSONArray liked() {
        JSONObject user = store.getJSONObject("local_user");
        if (user.getJSONArray("liked") == null) {
            user.put("liked", new JSONArray());
        }
        return user.getJSONArray("liked");
    }

    private List<JSONObject> my_comments() {
        return where(store.getJSONArray("comments"), "user_uuid", store.getJSONObject("local_user").getString("uuid"));
    }

    private JSONObject current_version() {
        JSONObject data = new JSONObject();
        data.put("version", config.getString("appversion"));
        data.put("build_version", config.getString("build_version"));
        data.put("js_build_version", config.getIntValue("js_build_version"));
        data.put("build_time", config.getString("build_time"));
        return data;
    }

    private JSONObject upgrade_data() {
        JSONObject current = current_version();
        JSONObject newest = store.getJSONObject("new_version");
        JSONObject data = new JSONObject();
        data.put("current_version", current.getString("version"));
        data.put("new_version", newest.getString("version"));
        data.put("has_new_version", compare_versions(newest.getString("version"), current.getString("version")) > 0);
        data.put("url", newest.getString("url"));
        data.put("description", newest.getString("description"));
        data.put("force", newest.getBooleanValue("force"));
        return data;
    }

    static int compare_versions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private JSONObject news(String uuid) {
        return first(store.getJSONArray("news"), "uuid", uuid);
    }

    /** The news items of favourite or history entries, the newest entry first. */
    private List<JSONObject> news_of(JSONArray entries) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject entry : descending(objects(entries), "time")) {
            JSONObject news = news(entry.getString("news_uuid"));
            if (news != null) {
                result.add(news);
            }
        }
        return result;
    }

    private static JSONObject page(List<JSONObject> items, JSONObject request) {
        int page = Math.max(1, request == null ? 1 : request.getIntValue("page"));
        int size = request == null || request.getIntValue("page_size") <= 0 ? 20 : request.getIntValue("page_size");
        int from = Math.min(items.size(), (page - 1) * size);
        int to = Math.min(items.size(), from + size);
        JSONObject data = new JSONObject();
        data.put("list", new ArrayList<>(items.subList(from, to)));
        data.put("page", page);
        data.put("page_size", size);
        data.put("total", items.size());
        data.put("has_more", to < items.size());
        return data;
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<JSONObject> where(JSONArray array, String key, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : objects(array)) {
            if (value != null && value.equals(item.getString(key))) {
                list.add(item);
            }
        }
        return list;
    }

    private static JSONObject first(JSONArray array, String key, String value) {
        List<JSONObject> found = where(array, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JSONObject> descending(List<JSONObject> items, String key) {
        List<JSONObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Long.compare(b.getLongValue(key), a.getLongValue(key)));
        return sorted;
    }

    private long next_id() {
        long id = store.getLongValue("next_id") + 1;
        store.put("next_id", id);
        return id;
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(storeFile)) {
            out.write(JSON.toJSONString(store, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("content store", e);
        }
    }

    private static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- resource downloads ------------------------------------------------------------------

    /** One asset downloaded from its URL into the bundle folder. */
    private class Download implements Runnable {
        final String key;
        final String url;
        final long filesize;
        final File file;
        volatile boolean paused;
        volatile boolean done;

        Download(String key, String url, long filesize) {
            this.key = key;
            this.url = url;
            this.filesize = filesize;
            String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[?#].*", "");
            this.file = new File(bundleDir, name.isEmpty() ? key : name);
        }

        @Override
        public void run() {
            long downloaded = 0;
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    finished(false, 0, "http " + code);
                    return;
                }
                long total = connection.getContentLengthLong() > 0 ? connection.getContentLengthLong() : filesize;
                notify_listeners("notify_download_started", 0, null);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (paused) {
                            notify_listeners("notify_download_paused", downloaded, null);
                            return;
                        }
                        out.write(buffer, 0, n);
                        downloaded += n;
                        JSONObject progress = new JSONObject();
                        progress.put("bytes_total", total);
                        notify_listeners("notify_progress", downloaded, progress);
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                done = true;
                synchronized (ContentLibrary.this) {
                    store.getJSONObject("downloads").put(key, url);
                    save();
                }
                finished(true, downloaded, "ok");
            } catch (IOException e) {
                finished(false, downloaded, String.valueOf(e.getMessage()));
            }
        }

        private void finished(boolean success, long downloaded, String prompt) {
            JSONObject result = new JSONObject();
            result.put("status", success);
            result.put("prompt", prompt);
            notify_listeners("notify_download_finished", downloaded, result);
            synchronized (ContentLibrary.this) {
                listeners.values().removeAll(Collections.singleton(key));
            }
        }

        private void notify_listeners(String action, long downloaded, JSONObject extra) {
            List<Long> requestIds = new ArrayList<>();
            synchronized (ContentLibrary.this) {
                for (Map.Entry<Long, String> listener : listeners.entrySet()) {
                    if (listener.getValue().equals(key)) {
                        requestIds.add(listener.getKey());
                    }
                }
            }
            for (Long requestId : requestIds) {
                JSONObject message = extra == null ? new JSONObject() : (JSONObject) extra.clone();
                message.put("action", action);
                message.put("request_id", requestId);
                message.put("bytes_downloaded", downloaded);
                reverse_action("reverse_action_resource_download", message.toJSONString(), null);
            }
        }
    }

    /** The sub-actions of action_resource_download; their fields stand beside "status". */
    private JSONObject resource_download(JSONObject request) {
        String key = request.getString("sha1");
        Download download = key == null ? null : downloads.get(key);
        JSONObject answer = new JSONObject();
        answer.put("status", 0);
        switch (request.getString("action")) {
            case "start_download_asset": {
                String url = request.getString("url");
                if (key == null || url == null) {
                    return error(-2, "missing sha1 or url");
                }
                if (download == null || download.paused || !download.done) {
                    download = new Download(key, url, request.getLongValue("filesize"));
                    downloads.put(key, download);
                    downloader.execute(download);
                }
                return answer;
            }
            case "pause_download_asset":
                if (download == null) {
                    return error(-3, "no download " + key);
                }
                download.paused = true;
                return answer;
            case "attach_download_listener": {
                if (key == null) {
                    return error(-2, "missing sha1");
                }
                long requestId = nextRequestId.getAndIncrement();
                listeners.put(requestId, key);
                answer.put("request_id", requestId);
                return answer;
            }
            case "detach_download_listener":
                return listeners.remove(request.getLongValue("request_id")) == null
                        ? error(-3, "no listener " + request.getLongValue("request_id")) : answer;
            case "is_available":
                answer.put("available", download != null && download.done && download.file.isFile() ? 1 : 0);
                return answer;
            case "get_file_path":
                if (download == null || !download.done) {
                    return error(-3, "not downloaded: " + key);
                }
                answer.put("file_path", download.file.getAbsolutePath());
                return answer;
            default:
                return unknown("action_resource_download/" + request.getString("action"));
        }
    }
}
