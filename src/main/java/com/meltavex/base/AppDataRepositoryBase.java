/*
 * Java side of a request-and-callback channel with native code, which subclasses implement through
 * the do_native_* methods. Synchronous calls return a JSON string. Asynchronous calls return a
 * task id, and the callback is stored under that id until notify_async_cmd_result hands it the
 * result on the background thread. In the other direction, do_async_reverse_action_from_cpp picks
 * a handler by action name and returns its answer with a fresh id through
 * do_notify_native_reverse_action_result. Storage calls map to fixed action names, and download
 * calls go to a ResourceDownload that also serves as the reverse handler for downloads.
 */
package com.meltavex.base;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltavex.utilities.BackgroudThread;
import com.meltavex.utilities.JsonUtil;
import com.meltavex.utilities.PlatformUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

// control sync and asycn calling to the native layer
public abstract class AppDataRepositoryBase implements IDataRespository {
    /**
     * Pending async callbacks keyed by native task id; each entry is removed when its result
     * arrives.
     */
    private HashMap<Long, IAsyncJsonCallback> m_async_map = new HashMap<>();
    /**
     * One handler per action name; registering again replaces the previous one.
     */
    private HashMap<String, IAsyncReverseCallback> m_reverse_action_map = new HashMap<>();
    private ResourceDownload m_resource_download = new ResourceDownload(this);
    private String m_strBundleDirname;
    /**
     * Reverse-call ids start at 100 and wrap back there near Long.MAX_VALUE.
     */
    private AtomicLong m_atomic_reverse_id = new AtomicLong(100);

    protected AppDataRepositoryBase() {
    }


    static public boolean is_action_data_valid(JSONObject obj) {
        // A non-negative status means success: {"status":0,"data":{...}} is valid, while a status
        // of -1 or a null object is not.
        return obj == null ? false : obj.getInteger("status") >= 0;
    }

    static public JSONObject get_action_data(JSONObject obj) {
        // Null for an invalid reply, so callers test only the returned object.
        return is_action_data_valid(obj) ? obj.getJSONObject("data") : null;
    }


    protected abstract String do_native_sync_get_data(String _action, String _json_params);

    protected abstract long do_native_async_do_action(String _action, String _json_param);

    protected abstract void do_native_start_sync_datas(String json_param);

    protected abstract long do_native_async_third_login_bind(String openid, String openid_uniq, String access_token);

    protected abstract void do_native_init(String json_param);

    protected abstract void do_notify_native_reverse_action_result(long taskid, String action, String result);

    @Override
    public String do_sync_get_data(String _action, String _json_params) {
        return do_native_sync_get_data(_action, _json_params);
    }

    @Override
    public long do_async_do_action(String _action, String _json_param) {
        return do_native_async_do_action(_action, _json_param);
    }

    public synchronized void registerReverseActionCallback(String action, IAsyncReverseCallback callback) {
        m_reverse_action_map.put(action, callback);
    }

    protected void register_async_task_callback(Long task_id, IAsyncJsonCallback callback) {
        // Not synchronized itself; both callers hold the instance lock while calling it. A
        // repeated task id replaces the earlier callback.
        m_async_map.put(task_id, callback);
    }

    public synchronized void do_async_action(String _action, String _json_param, IAsyncJsonCallback _callback) {
        register_async_task_callback(do_native_async_do_action(_action, _json_param), _callback);
    }

    public synchronized void third_login_bind(String openid, String openid_uniq, String access_token, IAsyncJsonCallback callback) {
        register_async_task_callback(do_native_async_third_login_bind(openid, openid_uniq, access_token), callback);
    }

    /////////////////////Local storage//////////////////////
    public synchronized String set_storage(String json_string) {
        return do_native_sync_get_data("action_set_storage_info", json_string);
    }

    public synchronized String get_storage(String key_name) {
        return do_native_sync_get_data("action_get_storage_info", key_name);
    }

    public synchronized String remove_storage(String key_name) {
        return do_native_sync_get_data("action_remove_storage_info", key_name);
    }

    public synchronized boolean start_download_asset(String _url, String _package_name, long filesize) {
        // Registered again on every call; putting the same handler under the same key leaves the
        // map effectively unchanged.
        registerReverseActionCallback("reverse_action_resource_download", m_resource_download);
        return m_resource_download.start_download_asset(_package_name, _url, filesize);
    }

    public synchronized void pause_download_asset(String package_name) {
        m_resource_download.pause_download_asset(package_name);
    }

    public synchronized boolean attach_download_listener(String package_name, IResourceDownloadListener listener) {
        return m_resource_download.attach_download_listener(package_name, listener);
    }

    public synchronized boolean detach_download_listener(String package_name, IResourceDownloadListener listener){
        return m_resource_download.detach_download_listener(package_name, listener);
    }

    public synchronized boolean detach_all_download_listener(String package_name) {
        return m_resource_download.detach_download_listener(package_name);
    }

    public synchronized boolean is_available(String package_name) {
        return m_resource_download.is_available(package_name);
    }

    public synchronized String get_file_path(String package_name) {
        return m_resource_download.get_file_path(package_name);
    }

    public synchronized String clear_storage() {
        // Clearing takes no key, so an empty parameter string is sent.
        return do_native_sync_get_data("action_clear_storage_info", "");
    }

    protected abstract void get_module_configs(JSONObject module_configs) throws JSONException;

    protected abstract void set_bundle_dirname(String _dir);

    // sync platform & game data
    public void start_sync_datas() {
        // The bundle directory is fetched before sync starts, so the subclass receives it through
        // set_bundle_dirname first.
        fetch_native_bundle_dirname();
        do_native_start_sync_datas("");
    }

    private void fetch_native_bundle_dirname() {
        String json_string = do_sync_get_data("action_get_bundle_dirname", "");
        JSONObject obj = JsonUtil.parse(json_string);
        JSONObject data = get_action_data(obj);
        if (data != null) {
            // The field and the subclass get the same value; on an invalid reply both keep their
            // previous state.
            set_bundle_dirname(m_strBundleDirname = data.getString("bundle_dir"));
        }
    }

    public String get_bundle_dirname() {
        return m_strBundleDirname;
    }

    public void do_init_native_data() {
        do_native_init(get_module_config_json_string());
    }

    private String get_module_config_json_string() {
        JSONObject obj = new JSONObject();
        try {
            // Set before the subclass adds its keys, so a subclass can overwrite appversion; on
            // JSONException the partly filled object is still sent.
            obj.put("appversion", PlatformUtil.getAppVersionName());
            get_module_configs(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    // called by cpp
    protected void notify_async_cmd_result(final String _action, final long _async_task_id, final String _json_ret) {
        BackgroudThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Task id 0 has no registered callback, so nothing is looked up.
                if (_async_task_id == 0) {
                    return;
                }

                IAsyncJsonCallback callback;
                // Callbacks are registered under this lock once the native call has returned the
                // task id, so a fast result waits here for its callback.
                synchronized (AppDataRepositoryBase.this) {
                    callback = m_async_map.remove(_async_task_id);
                }
                // A result for an unknown or already-handled id is dropped.
                if (callback != null) {
                    callback.call(_action, _json_ret);
                }
            }
        });
    }

    // js reverse action call from cpp
    protected long do_async_reverse_action_from_cpp(final String _action, final String _json_params) {
        // The id is created before the handler runs and returned at once, so native code can match
        // the later result to this call.
        final long async_task_id = get_next_uniq_id();
        BackgroudThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                IAsyncReverseCallback callback;
                // Reverse callbacks are registered under this lock too.
                synchronized (AppDataRepositoryBase.this) {
                    callback = m_reverse_action_map.get(_action);
                }
                // If no handler is registered for the action, no result is ever sent back for this
                // id.
                if (callback != null) {
                    IAsyncJsonCallback asyn_callback = new IAsyncJsonCallback() {
                        @Override
                        public void call(String action, String json_ret) {
                            // The result goes to native code tagged with the original id and
                            // action; the action argument passed by the handler is not used.
                            do_notify_native_reverse_action_result(async_task_id, _action, json_ret);
                        }
                    };
                    callback.call(_action, _json_params, asyn_callback);
                }
            }
        });
        return async_task_id;
    }

    private long get_next_uniq_id() {
        long id = m_atomic_reverse_id.getAndIncrement();
        // Once an id reaches Long.MAX_VALUE - 15, the counter is reset to 100, but that high id is
        // still returned this once.
        if (id >= (Long.MAX_VALUE - 15)) {
            m_atomic_reverse_id.set(100);
        }

        return id;
    }


}
