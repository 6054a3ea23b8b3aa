package com.solrimex.shine;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alibaba.weex.commons.AbstractWeexActivity;
import com.alibaba.weex.commons.util.AppConfig;
import com.meltavex.platform.ExternalIntentUtil;
import com.meltavex.weex.IHomepageActivity;
import com.meltavex.weex.IMainActivity;

/**
 * The home page: renders the URL of the full-page open action (in the data, or in the extra
 * bundleUrl), or the launch URL on a plain start, and registers with the launcher activity, which
 * then hands it the links the app receives.
 */
public class WXHomePageActivity extends AbstractWeexActivity implements IHomepageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        setContainer((ViewGroup) findViewById(R.id.container));
        on_create_after_content_set();
        loadUrl(get_bundle_url(getIntent()));

        IMainActivity mainActivity = ((WXApplication) getApplication()).get_main_activity();
        if (mainActivity != null) {
            mainActivity.set_homepage_activity(this);
        }
    }

    static String get_bundle_url(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            return data.toString();
        }
        String bundleUrl = intent.getStringExtra("bundleUrl");
        return bundleUrl != null ? bundleUrl : AppConfig.getLaunchUrl();
    }

    @Override
    protected void onDestroy() {
        IMainActivity mainActivity = ((WXApplication) getApplication()).get_main_activity();
        if (mainActivity != null) {
            mainActivity.set_homepage_activity(null);
        }
        super.onDestroy();
    }

    @Override
    public void move_task_to_front() {
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).moveTaskToFront(getTaskId(), 0);
    }

    @Override
    public void process_intent_data(Intent intent) {
        ExternalIntentUtil.process_intent_data(this, intent);
    }
}
