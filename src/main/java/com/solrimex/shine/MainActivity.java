/*
 * Shows no content of its own; it routes each incoming intent to the welcome page, the homepage,
 * or an already registered homepage. The intent is stored in ExternalIntentUtil, and
 * goto_welcome_page, try_goto_homepage_page and try_process_external_intent then run in that
 * order, each returning true once it has handled the intent. mHomepageActivity and the Weex page
 * counter and task id are set from outside through the IMainActivity callbacks. Every route also
 * schedules moveTaskToBack, so this activity's task goes to the background.
 */
package com.solrimex.shine;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.weex.commons.util.CustomParamConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.huawei.hms.analytics.HiAnalytics;
import com.meltavex.platform.ExternalIntentUtil;
import com.meltavex.weex.IHomepageActivity;
import com.meltavex.weex.IMainActivity;

import java.util.Set;

public class MainActivity extends AppCompatActivity
        implements IMainActivity {

    private Tracker mTracker;

    /**
     * Null until set_homepage_activity is called; while it is null, intents lead to the welcome
     * page or the homepage being started.
     */
    IHomepageActivity mHomepageActivity;
    int mWeexPageEntryCount;
    int mWeexPageTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that entering this activity shows no animation.
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WXApplication application = (WXApplication) getApplication();
        // The registration is cleared in onDestroy and set again in onRestart.
        application.set_main_activity(this);
        mTracker = application.getDefaultTracker();
        HiAnalytics.getInstance(this);

        CustomParamConfig.init_custom_extra_value(MainActivity.this, false);
        process_intent_data(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // An intent delivered to a reused instance goes through the same routing as the first one.
        process_intent_data(intent);
    }


    @Override
    public void onRestart() {
        super.onRestart();
        WXApplication application = (WXApplication) getApplication();
        application.set_main_activity(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name becomes "Shine-MainActivity"; dispatchLocalHits then sends queued hits
        // at once instead of waiting for the next dispatch.
        mTracker.setScreenName("Shine-" + this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WXApplication application = (WXApplication) getApplication();
        application.set_main_activity(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    //////////////////////////////////////
    // implement method in IMainActivity
    //////////////////////////////////////
    @Override
    public void set_homepage_activity(IHomepageActivity homepageActivity) {
        // A pending external intent is forwarded as soon as the homepage registers.
        mHomepageActivity = homepageActivity;
        if(try_process_external_intent())
            return;
    }

    @Override
    public void set_weexpage_entry(boolean set_entry) {
        // The count has no lower bound, so every entry call needs a matching exit call;
        // goto_welcome_page treats any value above zero as an open Weex page.
        if(set_entry)
            mWeexPageEntryCount += 1;
        else
            mWeexPageEntryCount -= 1;
    }

    @Override
    public void set_weexpage_taskid(int taskId) {
        mWeexPageTaskId = taskId;
    }
    //////////////////////////////////////

    void process_intent_data(Intent intent) {
        WXApplication app = (WXApplication)getApplication();
        app.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing false moves the task back only when this activity is the root of its
                // task.
                moveTaskToBack(false);
            }
        }, 10);

        // The intent is stored first, because the later checks read it through ExternalIntentUtil.
        ExternalIntentUtil.set_intent(intent);
        if(goto_welcome_page(intent))
            return;
        if(try_goto_homepage_page())
            return;
        // Reached only when a homepage is registered, because a null homepage makes one of the two
        // checks above return true.
        if (mHomepageActivity != null)
            mHomepageActivity.move_task_to_front();
        if(try_process_external_intent())
            return;
    }

    boolean goto_welcome_page(Intent intent) {
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();
        // A registered homepage always takes priority over the welcome page.
        if(mHomepageActivity != null)
            return false;
        // Open Weex pages take priority; their task, as last recorded through set_weexpage_taskid,
        // is brought to the front.
        if(mWeexPageEntryCount > 0) {
            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            am.moveTaskToFront(mWeexPageTaskId, 0);
            return true;
        }
        // An explicit intent may carry no action and no categories.
        boolean need_relaunch = (Intent.ACTION_MAIN.equals(action) && categories != null && categories.contains(Intent.CATEGORY_LAUNCHER));
        // A VIEW intent also relaunches, but only when ExternalIntentUtil reports no stored
        // intent.
        if(ExternalIntentUtil.is_intent_empty() && Intent.ACTION_VIEW.equals(action))
            need_relaunch = true;
        if(need_relaunch) {
            Intent welcomePage = new Intent(getApplicationContext(), WXWelcomePageActivity.class);
            // The flags clear the target task, and overridePendingTransition(0, 0) below removes
            // the transition animation.
            welcomePage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            welcomePage.setAction(Intent.ACTION_VIEW);
            startActivity(welcomePage);
            overridePendingTransition(0, 0);
            return true;
        }
        return false;
    }

    boolean try_goto_homepage_page() {
        if(is_need_launch_homepage()) {
            Intent startHomepage = new Intent(getApplicationContext(), WXHomePageActivity.class);
            startHomepage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startHomepage.setAction(Intent.ACTION_VIEW);
            startActivity(startHomepage);
            overridePendingTransition(0, 0);
            return true;
        }
        return false;
    }

    boolean is_need_launch_homepage() {
        if(mHomepageActivity != null)
            return false;
        // Example: with no homepage and a stored intent, this returns true and the homepage is
        // started.
        return !ExternalIntentUtil.is_intent_empty();
    }

    boolean try_process_external_intent() {
        if (ExternalIntentUtil.is_intent_empty())
            return false;

        WXApplication wxapp = (WXApplication) getApplication();
        // After 100 ms the stored intent is taken and cleared, so it is delivered at most once; if
        // no homepage is registered by then, it is dropped.
        wxapp.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = ExternalIntentUtil.get_intent();
                ExternalIntentUtil.set_intent(null);
                if(mHomepageActivity != null && intent != null) {
                    mHomepageActivity.process_intent_data(intent);
                }
            }
        }, 100);
        return true;
    }

}
