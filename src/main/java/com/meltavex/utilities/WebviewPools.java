/*
 * Keeps a reusable pool of WebViews so that pages do not pay for building one. Each WebView is
 * created through the adapter around a MutableContextWrapper. acquireWebView hands out a pooled
 * one rebound to the caller's context, or builds a new one. recycle resets a WebView, rebinds it
 * to the application context and queues it again. prepare must be called once with a context so
 * that idle-time pre-creation has one to use; later recycles top the pool up while it holds fewer
 * than five. A weak map counts recycles per WebView, so one instance re-enters the pool only a
 * limited number of times.
 */
package com.meltavex.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

// 通过WebView的pool来解决WebView初始化的问题
public class WebviewPools {
    /**
     * 获取WebviewPools实例
     */
    public static WebviewPools getInstance() {
        // Loops until an instance is published: the thread whose compareAndSet succeeds stores it,
        // and other threads retry until mWebPools is visible to them.
        while (true) {
            if (mWebPools != null) {
                return mWebPools;
            }
            if (mAtomicReference.compareAndSet(null, new WebviewPools())) {
                mWebPools = mAtomicReference.get();
                return mWebPools;
            }
        }
    }

    /**
     * 回收webview
     */
    public void recycle(WebView webView) {
        recycleInternal(webView, true);
    }

    /**
     * 获取WebView
     */
    public WebView acquireWebView(Context context) {
        return acquireWebViewInternal(context);
    }

    /**
     * 记录每个WebView被回收的次数
     */
    private WeakHashMap<WebView, Integer> mWeakHashCount = new WeakHashMap<>();
    private WebviewPools(){
        // A null adapter installs the default one, which builds a plain WebView from the given
        // context.
        setPoolAdapter(null);
    }
    public void setPoolAdapter(IWebviewPoolAdapter adapter){
        if (adapter != null){
            mAdapter = adapter;
        }else{
            mAdapter =  new IWebviewPoolAdapter(){
                @Override
                public WebView create_webview(Context context) {
                    return new WebView(context);
                }
            };
        }
    }

    public void prepare(final Context context){
        // Only the first call takes effect; it stores the context used by later top-ups and
        // schedules two WebViews to be built when the thread is idle.
        if (mApplication != null){
            return;
        }
        mApplication = context;
        prepare(context, 0);
    }

    public void destroy(){
        try {
            while (true) {
                // Drains only the queue; WebViews already handed out are not tracked here and are
                // not destroyed.
                WebView webView = mWebViews.poll();
                if (webView == null) {
                    break;
                }
                webView.removeAllViews();
                webView.destroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //////////////////////////////////////
    private Object lock = new Object();
    private IWebviewPoolAdapter mAdapter = null;
    /**
     * The MutableContextWrapper is what lets a pooled WebView later be rebound to an Activity and
     * back.
     */
    private WebView create_webview_internal(Context context){
        synchronized (lock) {
            return mAdapter.create_webview(new MutableContextWrapper(context));
        }
    }
    //新建或者复用缓存池里的已有的webview
    private WebView acquireWebViewInternal(Context context) {
        WebView webView;
        webView = mWebViews.poll();
        // A pooled WebView gets the caller's context and cleared history; the cast holds because
        // only WebViews whose context is a MutableContextWrapper are ever queued.
        if (webView == null) {
            webView = create_webview_internal(context);
        } else {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            webView.clearHistory();
        }
        return webView;
    }
    // 防止内存泄漏处理
    private boolean check_webview_valid(WebView webView){
        synchronized (lock) {
            // The first check stores 2 and each later one stores one more. Calls one through ten
            // return true, and the eleventh reads 11 and returns false, so a WebView is requeued
            // at most ten times.
            Integer used_count = mWeakHashCount.get(webView);
            if (null == used_count){
                used_count = 1;
            }
            if (used_count > 10){
                return false;
            }
            mWeakHashCount.put(webView, used_count+1);
            return true;
        }
    }
    private void recycleInternal(WebView webView, boolean bprepare) {
         try {
             // WebViews whose context is not a MutableContextWrapper are left as they are and
             // never enter the pool.
             if (webView.getContext() instanceof MutableContextWrapper) {
                 webView.stopLoading();
                 webView.setWebChromeClient(null);
                 webView.setWebViewClient(null);
                 webView.clearHistory();
                 webView.loadUrl("about:blank");
                 // A WebView over its limit is dropped here after being reset, without being
                 // queued or detached from its parent.
                 if (!check_webview_valid(webView)){
                     return;
                 }
                 MutableContextWrapper context = (MutableContextWrapper) webView.getContext();
                 // Rebinding to the application context keeps the pool from holding the Activity
                 // the WebView was last used in.
                 context.setBaseContext(context.getApplicationContext());
                 mWebViews.offer(webView);
                 // 去除parent(没有调用destroy时有效)
                 ViewParent view_parent = webView.getParent();
                 if (null != view_parent) {
                     ((ViewGroup) view_parent).removeView(webView);
                 }
                 if (bprepare) {
                     // Top-up is skipped for WebViews recycled by the idle pre-creation, which
                     // passes false, so pre-creating never schedules more pre-creation.
                     if (mWebViews.size() < 5) {
                         prepare(mApplication, 1);
                     }
                 }
             }
             boolean is_activity_context = webView.getContext() instanceof Activity;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private static final AtomicReference<WebviewPools> mAtomicReference = new AtomicReference<>();
    private static WebviewPools mWebPools;
    private Context mApplication;
    /**
     * The idle handler goes on the calling thread's Looper queue, so the caller needs a Looper; a
     * size below 1 means the default of two.
     */
    private void prepare(final Context context, final int size){
        int fSize = size;
        if (fSize < 1){
            fSize = 2;
        }
        final int fSizeEx = fSize;
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // All WebViews are created first and then pushed through recycleInternal, which
                // counts each once and queues it.
                ArrayList<WebView> webViews = new ArrayList<>();
                // 不阻塞UI，预创建
                for (int i = 0; i < fSizeEx; i++) {
                    WebView webView = create_webview_internal(context);
                    webViews.add(webView);
                }
                for (int i = 0; i < fSizeEx; i++) {
                    WebView webView = webViews.get(i);
                    recycleInternal(webView, false);
                }
                // Returning false removes the idle handler after this single run.
                return false;
            }
        });
    }
    /**
     * The queue is thread-safe because acquire and recycle touch it without taking the lock.
     */
    private final Queue<WebView> mWebViews = new java.util.concurrent.LinkedBlockingQueue<>();//webview池，用来复用
}
