/*
 * Connects the platform's data repository base class to native code: each overridden hook forwards
 * its arguments to a private native method and returns its result unchanged. Asynchronous actions
 * return a task id from native code, which the public methods pair with the caller's callback
 * through register_async_task_callback so the result can be routed back later. get_module_configs
 * fills a JSON object with fixed build values plus passport settings read from PassportConfig. The
 * engine given at construction supplies the app version and the wait for platform start-up.
 */
package com.brirotix.platform;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltavex.app_config.utility.FileManager;
import com.meltavex.base.A_PlatformEngine;
import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.base.PlatformApplication;
import com.meltavex.passport.PassportConfig;

public class AppDataRepository extends AppDataRepositoryBase {
    /**
     * Engine passed in by the constructor; waitPlatformInitialize and get_module_configs both call
     * into it.
     */
    A_PlatformEngine m_platform_engine;

    public AppDataRepository(A_PlatformEngine engine){
        m_platform_engine = engine;
    }

    @Override
    public void waitPlatformInitialize(){
        m_platform_engine.do_wait_platform_initialized();
    }

    @Override
    protected void get_module_configs(JSONObject configs) throws JSONException{
        configs.put("appversion", m_platform_engine.get_app_version());
        configs.put("build_time", "2023.10.26-14:27:27");
        configs.put("build_version", "22");
        configs.put("js_build_version", Integer.valueOf(0));
        configs.put("main_package_id", "com.meltavex.passport");
        configs.put("project_name", "universe");
        configs.put("uniq_system_id", "universe");
        Context ctx = PlatformApplication.get_instance().getApplicationContext();
        configs.put("passport_appid", PassportConfig.get_instance().get_passport_appid(ctx));
        configs.put("passport_appkey", PassportConfig.get_instance().get_passport_appsecret(ctx));
        configs.put("server_url", PassportConfig.get_instance().get_passport_server_url(ctx));
        configs.put("passport_redirect_uri", PassportConfig.get_instance().get_redirect_uri(ctx));
        configs.put("passport_state", PassportConfig.get_instance().get_state(ctx));
        configs.put("passport_bundle_id", PassportConfig.get_instance().get_bundle_id(ctx));
        configs.put("passport_platform", PassportConfig.get_instance().get_platform());
    }

    @Override
    public synchronized void third_login_bind(String openid, String openid_uniq, String access_token, IAsyncJsonCallback callback){
        long task_id = async_third_login_bind(openid,openid_uniq,access_token);
        register_async_task_callback(task_id, callback);
    }

    @Override
    public synchronized void do_async_do_action(String action, String json_params, IAsyncJsonCallback callback){
        // Same start-then-register order as third_login_bind, for a generic action named by a
        // string.
        long task_id = native_async_do_action(action, json_params);
        register_async_task_callback(task_id, callback);
    }

    @Override
    public String do_sync_get_data(String action, String json_params){
        return native_sync_get_data(action, json_params);
    }

    @Override
    protected void do_native_init(String json_params){
        native_init(json_params);
    }

    @Override
    protected void do_native_start_sync_datas(String json_params){
        native_start_sync_datas(json_params);
    }

    @Override
    protected String do_native_sync_get_data(String action, String json_params){
        return native_sync_get_data(action, json_params);
    }

    @Override
    protected long do_native_async_do_action(String action, String json_params){
        return native_async_do_action(action, json_params);
    }

    @Override
    protected long do_native_async_third_login_bind(String openid, String openid_uniq, String access_token){
        return async_third_login_bind(openid, openid_uniq, access_token);
    }

    @Override
    protected void do_notify_native_reverse_action_result(long task_id, String action, String json_params){
        native_notify_reverse_action_result(task_id, action, json_params);
    }

    @Override
    protected void set_bundle_dirname(String dirname){
        FileManager.set_bundle_dirname(dirname);
    }

    private native long async_third_login_bind(String openid, String openid_uniq, String access_token);

    private native long native_async_do_action(String action, String json_params);

    private native void native_init(String json_params);

    private native void native_start_sync_datas(String json_params);

    private native String native_sync_get_data(String action, String json_params);

    private native void native_notify_reverse_action_result(long task_id, String action, String json_params);

}
