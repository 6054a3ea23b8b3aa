/*
 * Ties one Weex page's WXSDKInstance to the Android activity that shows it. The instance is built
 * in on_create_after_content_set, and from then on each life-cycle callback, activity result and
 * permission result is passed to it after the matching super call. Before that, every callback
 * skips it because mInstance is still null. Rendering is asynchronous: loadUrl starts it, and the
 * instance answers through onViewCreated, onRenderSuccess or onException. The main activity the
 * application returns is told this page's task id and that a page was entered, and onDestroy
 * clears that entry flag only when this activity set it.
 */
package com.alibaba.weex.commons;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.weex.commons.util.CustomParamConfig;
import com.meltavex.weex.IMainActivity;
import com.solrimex.shine.WXApplication;

import java.util.HashMap;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXRenderStrategy;

/**
 * Base of the activities that host a Weex page. A subclass sets its content view and container,
 * calls on_create_after_content_set, then loadUrl. The page's instance gets the activity's life
 * cycle, results and permission results; the launcher activity counts the open pages.
 */
public abstract class AbstractWeexActivity extends AppCompatActivity implements IWXRenderListener {
    private static final String TAG = "AbstractWeexActivity";

    /**
     * Null until on_create_after_content_set runs, and every forwarding callback checks for that,
     * so a subclass that never calls it acts as a plain activity.
     */
    protected WXSDKInstance mInstance;
    /**
     * Receives the rendered page view; while it is null, onViewCreated and setStatusbarStyle do
     * nothing.
     */
    protected ViewGroup mContainer;
    /**
     * Read once from the window flags at creation and applied again on each resume.
     */
    private boolean mTranslucent;
    /**
     * True only when a main activity existed at creation, so onDestroy clears the entry flag only
     * for a page that set it.
     */
    private boolean mPageEntered;

    /**
     * Must be set before rendering finishes, because onViewCreated reads the container only once,
     * when the view arrives.
     */
    protected void setContainer(ViewGroup container) {
        mContainer = container;
    }

    /**
     * Creates the page's instance. The status bar counts as translucent when the window asked for
     * it before its content was set.
     */
    protected void on_create_after_content_set() {
        mInstance = new WXSDKInstance(this);
        // The listener is registered before any render starts, so onViewCreated and the other
        // render callbacks reach this activity.
        mInstance.registerRenderListener(this);
        mInstance.onActivityCreate();

        // A bit-mask test: other window flags are ignored, and the result is true only when
        // FLAG_TRANSLUCENT_STATUS is among them.
        mTranslucent = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        CustomParamConfig.setTranslucentStatus(this, mTranslucent);
        CustomParamConfig.setFullscreenMode(this);

        // The cast requires the application class to be WXApplication; any other application class
        // throws ClassCastException here.
        IMainActivity mainActivity = ((WXApplication) getApplication()).get_main_activity();
        if (mainActivity != null) {
            mainActivity.set_weexpage_taskid(getTaskId());
            mainActivity.set_weexpage_entry(true);
            mPageEntered = true;
        }
    }

    protected void loadUrl(String url) {
        // The page name is the concrete subclass's simple name, with an empty options map and no
        // init data. mInstance must already exist, so this needs on_create_after_content_set
        // first.
        mInstance.renderByUrl(getClass().getSimpleName(), url, new HashMap<String, Object>(), null,
                WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            // Clearing first means a repeated view callback replaces the earlier page view instead
            // of stacking a second one on it.
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        Log.d(TAG, "rendered " + instance.getBundleUrl());
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.e(TAG, errCode + ": " + msg);
    }

    /** The page's status bar colour also fills the container behind the page. */
    public void setStatusbarStyle(boolean fontgrey, int color) {
        if (mContainer != null) {
            mContainer.setBackgroundColor(color);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mInstance != null) {
            mInstance.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInstance != null) {
            // Status bar changes go to the page in front.
            CustomParamConfig.setTranslucentStatus(this, mTranslucent);
            mInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mInstance != null) {
            mInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        // Fetched again rather than cached, so a main activity that has gone away since creation
        // is seen as null and skipped.
        IMainActivity mainActivity = ((WXApplication) getApplication()).get_main_activity();
        if (mPageEntered && mainActivity != null) {
            mainActivity.set_weexpage_entry(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mInstance != null) {
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
