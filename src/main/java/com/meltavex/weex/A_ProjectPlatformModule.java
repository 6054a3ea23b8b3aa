/*
 * Base Weex module that JavaScript pages call for opening a browser, app-wide events, status bar
 * styling, in-memory key/value data, logging, platform and Wi-Fi info, and page stack navigation.
 * Its lifecycle callbacks keep NavigatorManager in step with the page: attaching pushes the
 * instance id, pause and resume report it, and destroy tells CustomParamConfig to tear the
 * instance down. A status bar request is stored per module and applied at once only when the page
 * is on top; it is then reapplied on every resume. Subclasses must supply sharing and text
 * editing.
 */
package com.meltavex.weex;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.util.CustomParamConfig;
import com.alibaba.weex.commons.util.NavigatorManager;
import com.meltavex.utilities.PlatformUtil;

import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.WXModuleManagerUtil;
import org.apache.weex.common.WXModule;
import org.apache.weex.utils.WXLogUtils;

public abstract class A_ProjectPlatformModule extends WXModule {
    // 当sdk instance已经创建的时候
    @Override
    protected void on_sdk_instance_attached() {
        NavigatorManager.pushPageStack(mWXSDKInstance.getInstanceId());
    }

    @JSMethod(uiThread = false)
    public void open_in_browser(String url_params){
        com.alibaba.fastjson.JSONObject params = com.alibaba.fastjson.JSONObject.parseObject(url_params);
        String url = params.getString("url");
        final Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        mWXSDKInstance.getContext().startActivity(intent);
    }
    /**
     * The same map goes to the callback, when one is given, and is also returned for synchronous
     * callers.
     */
    @JSMethod(uiThread = false)
    public Map<String, String> getCustomParam(JSCallback jsCallback){
        Map<String, String> data = CustomParamConfig.getExtraOps();
        if (jsCallback != null) {
            jsCallback.invoke(data);
        }
        return data;
    }
    @Override
    public void onActivityDestroy() {
        // 通知我们自行销毁weex_instance
        CustomParamConfig.notify_sdk_instance_destroy(mWXSDKInstance.getInstanceId());
    }
    @Override
    public void onActivityResume() {
        NavigatorManager.resumePauseOne(mWXSDKInstance.getInstanceId());
        // Reapplies the last requested style so that a page returning to the top restores its own
        // status bar; nothing happens until change_statusbar_style has been called once.
        if (statusbar_style_data.is_active()){
            int use_light = statusbar_style_data.get_use_light();
            int red       = statusbar_style_data.get_red();
            int green     = statusbar_style_data.get_green();
            int blue      = statusbar_style_data.get_blue();
            int alpha     = statusbar_style_data.get_alpha();
            CustomParamConfig.changeStatusbar(use_light > 0, alpha, red, green, blue);
        }
    }
    @Override
    public void onActivityPause() {
        NavigatorManager.pauseBackOne(mWXSDKInstance.getInstanceId());
    }
    // 允许APP级别的事件注册
    @JSMethod(uiThread = false)
    public void register_app_global_event(String event_name) {
        // Null names and names without the "app_" prefix are ignored, so only app-level events get
        // registered for this instance.
        if (null == event_name){
            return;
        }
        // 强制自己的事件格式,消息名字最好是 app_ xxx(业务逻辑命名)
        if (!event_name.startsWith("app_")){
            return;
        }
        CustomParamConfig.registerAppGlobalEvent(mWXSDKInstance.getInstanceId(), event_name);
    }
    // 总是在本页面广播；broadcast_app为true且消息名字以app_开头时，还会向应用内的所有页面广播
    @JSMethod(uiThread = false)
    public void notify_global_event(String event_name, Map<String, Object> data, boolean broadcast_app) {
        // Example: "app_login" with broadcast_app true reaches this page and CustomParamConfig's
        // app-wide dispatch; "login" with true, or any name with false, reaches only this page.
        mWXSDKInstance.fireGlobalEventCallback(event_name, data);
        // App级别的事件广播
        if (broadcast_app) {
            if (event_name.startsWith("app_")) {
                CustomParamConfig.fireAppGlobalEvent(event_name, data);
            }
        }
    }
    // 只有修改状态栏才能支持颜色的改变
    private StatusbarStyle statusbar_style_data = new StatusbarStyle();
    /**
     * Runs on the UI thread. The style is always stored so that a resume can restore it, but it is
     * applied at once only when NavigatorManager reports this instance at the top; use_light above
     * 0 selects the light style.
     */
    @JSMethod(uiThread = true)
    public void change_statusbar_style(int use_light, int red, int green, int blue, int alpha){
        String instance_id = mWXSDKInstance.getInstanceId();
        statusbar_style_data.set_statusbar_style_data(use_light, red, green, blue, alpha);
        if(NavigatorManager.is_at_top(instance_id)) {
            CustomParamConfig.changeStatusbar(use_light > 0, alpha, red, green, blue);
        }
    }
    /**
     * This method and the next two delegate to CustomParamConfig's string-keyed memory store, so
     * the data is shared across pages.
     */
    @JSMethod(uiThread = false)
    public void store_data_in_memory(String key, String data){
        CustomParamConfig.set_memory_data(key, data);
    }
    @JSMethod(uiThread = false)
    public String get_data_in_memory(String key){
        return CustomParamConfig.get_memory_data(key);
    }
    @JSMethod(uiThread = false)
    public void delete_data_in_memory(String key){
        CustomParamConfig.delete_memory_data(key);
    }
    @JSMethod(uiThread = false)
    public void log(int level, String msg) {
        // Level 0 logs as an error; every other level logs as debug.
        if (level == 0 /* E */){
            WXLogUtils.e(msg);
        }else{
            WXLogUtils.d(msg);
        }

    }

    private boolean includePackage(String packageName) {
        String[] packageArray = {"com.tencent.mobileqq", "com.tencent.mm",
                "com.sina.weibo", "com.facebook.android", "www.twitter.android"};
        for (int i = 0; i < packageArray.length; i++) {
            if (packageArray[i].equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns a JSON string such as {"version":"1.2.0","release":true}.
     */
    @JSMethod(uiThread = false)
    public String get_platform_info(){
        String app_version = PlatformUtil.getAppVersionName();
        boolean is_release = PlatformUtil.is_in_release_mode();
        JSONObject return_value_obj = new JSONObject();
        return_value_obj.put("version", app_version);
        return_value_obj.put("release", is_release);
        return return_value_obj.toJSONString();
    }
    /**
     * 是否有wifi连接
     */
    @JSMethod(uiThread = false)
    public int isWifiConnected() {
        // Returns 1 only when the active network is Wi-Fi, and 0 when it is another type or when
        // there is none.
        int result = 0;
        ConnectivityManager cm = (ConnectivityManager)mWXSDKInstance.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            result = 1;
        }
        return result;
    }
    /**
     * Subclasses supply the sharing action, which is exposed to JavaScript off the UI thread.
     */
    @JSMethod(uiThread = false)
    abstract public void shareMsg(String title, String description, String pic, String url, String platform);

    /**
     * Subclasses supply an edit action that runs on the UI thread; the callback, hint, value and
     * length bounds are passed through as JavaScript sent them.
     */
    @JSMethod(uiThread = true)
    abstract public void edit(JSCallback jsCallback, String hint, String value, int minLength, int maxLength);

    @JSMethod(uiThread = false)
    public void to_home(){
        pop_to_bottom_page();
    }
    /**
     * Calls NavigatorManager.pullTopPageToBottom first, then pops every page above index 0.
     */
    @JSMethod(uiThread = false)
    public void clean_background_pages(){
        NavigatorManager.pullTopPageToBottom();
        pop_to_bottom_page();
    }
    /**
     * Pops from the top index down to 1 by calling each page's "navigator" module "pop" with no
     * arguments, which keeps the page at index 0. Example: a stack of 4 pops indices 3, 2 and 1; a
     * stack of 0 or 1 pops nothing.
     */
    private void pop_to_bottom_page(){
        int stack_size = NavigatorManager.peekPageStack().size();
        // 无意义的参数检查
        if (stack_size <= 1) {
            return;
        }
        for(int i = stack_size - 1; i >= 1; --i){
            NavigatorManager.NavigatorData data = (NavigatorManager.NavigatorData) NavigatorManager.peekPageStack().get(i);
            WXModuleManagerUtil.callModuleMethod(data.get_m_instance_id(), "navigator", "pop", new JSONArray());
        }
    }
    ///////////////////////////////////////////////////
    @JSMethod(uiThread = false)
    public void push_page_data(String md5_uri){
        // Stores the page path in NavigatorManager; this method and the stack methods below hand
        // their results to JavaScript as strings.
        NavigatorManager.setPagePath(md5_uri);
    }
    @JSMethod(uiThread = false)
    public String pop_page_stack(){
        return NavigatorManager.popPageStack().toString();
    }
    @JSMethod(uiThread = false)
    public String top_page_stack() {
        return NavigatorManager.topPageStack().toString();
    }
    /**
     * Wraps the stack in a JSON string of the form {"page_stack":[...]}.
     */
    @JSMethod(uiThread = false)
    public String peek_page_stack(){
        JSONObject data = new JSONObject();
        data.put("page_stack", NavigatorManager.peekPageStack());
        return data.toJSONString();
    }
    @JSMethod(uiThread = false)
    public void clear_page_stack(){
        NavigatorManager.clearPageStack();
    }
    @JSMethod(uiThread = false)
    public void romove_page_by_instance_id(String params){
        // Expects a JSON string such as {"instance_id":"12"}; the page is popped through its
        // navigator module first and only then removed from NavigatorManager's stack.
        com.alibaba.fastjson.JSONObject param_obj = com.alibaba.fastjson.JSONObject.parseObject(params);
        String instance_id = param_obj.getString("instance_id");
        WXModuleManagerUtil.callModuleMethod(instance_id, "navigator", "pop", new JSONArray());
        NavigatorManager.removePageByInstanceid(instance_id);
    }
    ///////////////////////////////////////////////////
    public static class StatusbarStyle{
        private StatusbarStyle(){

        }
        /**
         * Stays false until the first set_statusbar_style_data call, so onActivityResume leaves
         * the status bar alone for pages that never styled it.
         */
        private boolean active = false;
        private int use_light;
        private int red;
        private int green;
        private int blue;
        private int alpha;
        /**
         * Stores the values as given; they reach CustomParamConfig.changeStatusbar unchanged.
         */
        private void set_statusbar_style_data(int use_light, int red, int green, int blue, int alpha/* 0 - 255 */){
            this.use_light = use_light;
            this.red   = red;
            this.green = green;
            this.blue  = blue;
            this.alpha = alpha;
            this.active = true;
        }
        private int get_use_light(){
            return this.use_light;
        }
        private int get_red(){
            return this.red;
        }
        private int get_green(){
            return this.green;
        }
        private int get_blue(){
            return this.blue;
        }
        private int get_alpha(){
            return this.alpha;
        }
        private boolean is_active(){
            return this.active;
        }
    }
}
