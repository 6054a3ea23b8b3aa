/*
 * Bridges named data actions between Java and a native library through JNI. Synchronous getters
 * pass an action name and JSON parameters to native_sync_get_data and return its string.
 * Asynchronous calls get a task id from native_async_do_action and hand it, together with the
 * callback, to register_async_task_callback from the base class. The do_ overrides are the hooks
 * the base class uses for the same native calls, plus initialization and reverse-action results.
 * Most public methods are synchronized on the instance, so calls into native code made through
 * them run one at a time.
 */
package com.meltavex.platform;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltavex.app_config.utility.FileManager;
import com.meltavex.base.A_PlatformEngine;
import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.utilities.BackgroudThread;

public class AppDataRepository extends AppDataRepositoryBase {
    /**
     * Engine that supplies the app version and the initialization wait; it is set once in the
     * constructor.
     */
    A_PlatformEngine m_platform_engine = null;
    public AppDataRepository(A_PlatformEngine platform_engine)
    {
        m_platform_engine = platform_engine;
    }

    @Override
    public void waitPlatformInitialize() {
        m_platform_engine.do_wait_platform_initialized();
    }

    @Override
    protected void get_module_configs(JSONObject configs) throws JSONException {
        // Only the app version is read at run time; every other entry is a fixed literal for this
        // build, and js_build_version is stored as a number rather than a string.
        configs.put("appversion" , m_platform_engine.get_app_version());
        configs.put("build_time",  "2025.03.27-11:56:48");
        configs.put("build_version", "120");
        configs.put("js_build_version", 2139);
        configs.put("main_package_id", "com.example.shine");
        configs.put("project_name", "universe");
        configs.put("uniq_system_id", "universe");
    }

    public synchronized String get_columns()
    {
        // The synchronous getters differ only in their action name and in whether they forward
        // caller parameters; those with no parameters send an empty string.
        return do_native_sync_get_data("action_get_columns", "");
    }

    public synchronized String get_ad_data(String params)
    {
        return do_native_sync_get_data("action_get_ad_data", params);
    }

    public synchronized String get_version_upgrade_data()
    {
        return do_native_sync_get_data("action_get_version_upgrade_data", "");
    }

    public synchronized String get_explore_filters()
    {
        return do_native_sync_get_data("action_get_explore_filters", "");
    }

    public synchronized String get_user_explore_data() {
        return do_native_sync_get_data("action_get_user_explore_data", "");
    }

    public synchronized String get_column_item_info(String params)
    {
        return do_native_sync_get_data("action_get_column_item_info", params);
    }

    public synchronized String get_subjects_in_topview(String params)
    {
        // Sends action_get_topics_in_topview; native code receives only the action string, not
        // this method's name.
        return do_native_sync_get_data("action_get_topics_in_topview", params);
    }

    public synchronized String get_like_datas(String params)
    {
        return do_native_sync_get_data("action_get_like_datas", params);
    }

    public synchronized String get_local_user_info()
    {
        return do_native_sync_get_data("action_get_local_user_info", "");
    }

    public synchronized String get_search_hot_keywords()
    {
        return do_native_sync_get_data("action_get_search_hot_keywords", "");
    }

    /**
     * Unlike the one-line forwarding methods below, this checks for a zero task id, which means
     * native code created no task, and in that case it reports failure itself.
     */
    public synchronized void create_comment(String jsonstr, final IAsyncJsonCallback _callback)
    {
        // Goes through do_native_async_do_action, which forwards to the same
        // native_async_do_action that the sibling methods call directly.
        long task_id = do_native_async_do_action("action_create_comment", jsonstr);
        if(task_id == 0)        //no task created:
        {
            // The failure reply is posted to the background thread instead of being called inline,
            // so the callback runs asynchronously, as a real result would, and outside this
            // synchronized method.
            BackgroudThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    _callback.call("create_comment", "{\"status\":-1}");
                }
            });
            return;
        }
        register_async_task_callback(task_id, _callback);
    }

    public synchronized void create_like(String jsonstr, IAsyncJsonCallback callback)
    {
        // Passes the native task id straight to register_async_task_callback, as the other
        // one-line async methods do.
        register_async_task_callback(native_async_do_action("action_create_like", jsonstr), callback);
    }

    public synchronized void get_news_comment_list(String jsonstr, final IAsyncJsonCallback _callback)
    {
        long task_id = native_async_do_action("action_get_news_comment_list", jsonstr);
        if(task_id == 0)        //no task created:
        {
            BackgroudThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The first callback argument names the request, and the second is a JSON
                    // result with a negative status.
                    _callback.call("news_comment_list", "{\"status\":-1}");
                }
            });
            return;
        }
        register_async_task_callback(task_id, _callback);
    }

    public synchronized void get_filter_list(String jsonstr, final IAsyncJsonCallback _callback)
    {
        // Sends the same native action as fetch_explore_list; the two differ only in the name and
        // status they report when no task is created.
        long task_id = native_async_do_action("action_get_news_list", jsonstr);
        if(task_id == 0)        //no task created:
        {
            BackgroudThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Reports -10002 rather than the -1 used by the other failure replies in this
                    // class.
                    _callback.call("sync_filter", "{\"status\":-10002}");
                }
            });
            return;
        }
        register_async_task_callback(task_id, _callback);
    }

    public synchronized void search_news_list(String jsonstr, final IAsyncJsonCallback _callback)
    {
        long task_id = native_async_do_action("action_search_news_list", jsonstr);
        if(task_id == 0)        //no task created:
        {
            BackgroudThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    _callback.call("search_news_list", "{\"status\":-1}");
                }
            });
            return;
        }
        register_async_task_callback(task_id, _callback);
    }

    public synchronized void fetch_explore_list(String jsonstr, final IAsyncJsonCallback _callback)
    {
        long task_id = native_async_do_action("action_get_news_list", jsonstr);
        if(task_id == 0)        //no task created:
        {
            BackgroudThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    _callback.call("fetch_explore_list", "{\"status\":-1}");
                }
            });
            return;
        }
        register_async_task_callback(task_id, _callback);
    }

    public synchronized void update_user_explore_data(String jsonstr, IAsyncJsonCallback callback) {
        register_async_task_callback(native_async_do_action("action_update_user_explore", jsonstr), callback);
    }

    public synchronized void get_my_comments(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_get_my_comments", jsonstr), callback);
    }

    public synchronized void get_reply_my_comments(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_get_reply_my_comments", jsonstr), callback);
    }

    public synchronized void create_favorite(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_create_favorite", jsonstr), callback);
    }

    public synchronized void delete_favorite(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_delete_favorite", jsonstr), callback);
    }

    public synchronized void get_my_favorites(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_get_my_favorites", jsonstr), callback);
    }

    public synchronized void create_history(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_create_history", jsonstr), callback);
    }

    public synchronized void create_feedback(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_create_feedback", jsonstr), callback);
    }

    public synchronized void get_my_history(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_get_my_history", jsonstr), callback);
    }

    public synchronized void get_my_message(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_get_my_message", jsonstr), callback);
    }

    public synchronized void change_message_state(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_change_message_state", jsonstr), callback);
    }

    public synchronized void get_data_for_category_uuid(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_get_data_for_category_uuid", jsonstr), callback);
    }

    public synchronized void get_recommend_data(String jsonstr, IAsyncJsonCallback callback)
    {
        register_async_task_callback(native_async_do_action("action_get_recommend_data", jsonstr), callback);
    }
    @Override
    public synchronized void do_async_do_action(String action, String jsonstr, IAsyncJsonCallback callback)
    {
        // A generic counterpart of the named async methods that takes any action string; the task
        // id is registered exactly as native code returns it.
        long task_id = native_async_do_action(action, jsonstr);
        register_async_task_callback(task_id, callback);
    }

    @Override
    public String do_sync_get_data(String action, String jsonstr)
    {
        // Not synchronized, unlike the named getters, so calls made through it are not serialized
        // with them; it reaches the same native_sync_get_data as do_native_sync_get_data.
        return native_sync_get_data(action, jsonstr);
    }

    @Override
    protected void do_native_init(String json_params)
    {
        // Passes the initialization parameters to native code as a JSON string.
        native_init(json_params);
    }

    @Override
    protected void do_native_start_sync_datas(String jsonstr)
    {
        native_start_sync_datas(jsonstr);
    }

    @Override
    protected String do_native_sync_get_data(String action, String jsonstr)
    {
        return native_sync_get_data(action, jsonstr);
    }

    @Override
    protected long do_native_async_do_action(String action, String jsondata)
    {
        return native_async_do_action(action, jsondata);
    }

    @Override
    protected long do_native_async_third_login_bind(String openid, String openid_uniq, String access_token)
    {
        // Maps to the native method async_third_login_bind, whose name lacks the native_ prefix
        // the others use; like the other async native calls, it returns a long.
        return async_third_login_bind(openid, openid_uniq, access_token);
    }

    @Override
    protected void do_notify_native_reverse_action_result(long task_id, String name, String jsonstr_result)
    {
        // Sends back to native code the Java-side result of an action that native code requested,
        // matched by task id and name.
        native_notify_reverse_action_result(task_id, name, jsonstr_result);
    }

    @Override
    protected void set_bundle_dirname(String bundle_dirname)
    {
        // The bundle directory name is stored in FileManager rather than in this object.
        FileManager.set_bundle_dirname(bundle_dirname);
    }


    /**
     * JNI entry points implemented in the native library; their Java signatures must match the
     * native implementations.
     */
    private native void native_init(String json_params);
    private native void native_start_sync_datas(String jsonstr);
    private native String native_sync_get_data(String name, String jsonstr);
    private native long native_async_do_action(String name, String jsondata);
    private native long async_third_login_bind(String openid, String openid_uniq, String access_token);
    private native void native_notify_reverse_action_result(long task_id, String name, String jsonstr_result);

}
