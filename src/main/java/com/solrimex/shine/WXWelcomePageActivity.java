/*
 * Shows a splash view that spins and grows into place. When the animation ends, it turns the
 * launch URL into an intent with the full-page open action, starts it in a new task and finishes
 * itself. A local file on Android 7.0 or later travels only in the bundleUrl extra; any other URL
 * is set as the intent's data, with a category read once from the params config.
 * WXHomePageActivity reads such an intent by trying the data first and then the bundleUrl extra.
 */
package com.solrimex.shine;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.weex.commons.util.AppConfig;
import com.meltavex.app_config.params.ParamsConfig;

public class WXWelcomePageActivity extends AppCompatActivity {

    /**
     * Fetched lazily and cached in a static shared by all instances. A null result is fetched
     * again on the next call.
     */
    private String getCategoryWeex() {
        if(CATEGORY_WEEX == null) {
            CATEGORY_WEEX = ParamsConfig.get_params("CATEGORY_WEEX");
        }
        return CATEGORY_WEEX;
    }

    private static String CATEGORY_WEEX = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        final View contentView = findViewById(R.id.fullscreen_content);

        // Grows from nothing to full size about the centre while making one full turn. Both
        // animations run together for 1500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // false lets each animation keep its own interpolator rather than sharing the set's.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(rotateAnimation);

        set.setDuration(1500);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // AppConfig is ready here because WXApplication initializes it in onCreate, which
                // runs before any activity.
                String url = AppConfig.getLaunchUrl();
                // With no launch URL the splash stays on screen and is never finished.
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                Intent i = new Intent(Intent.ACTION_VIEW);

                if (url != null && url.startsWith("file://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i.setAction("com.alibaba.weex.protocol.openurl");
                    i.putExtra("isLocal", true);
                    i.putExtra("bundleUrl", url);
                } else {
                    StringBuilder schemeUrl = new StringBuilder();
                    if (url.startsWith("file://")) {
                        i.putExtra("isLocal", true);
                    } else if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        schemeUrl.append("http:");
                    }
                    schemeUrl.append(url);
                    Uri uri = Uri.parse(schemeUrl.toString());
                    i.setData(uri);
                    // An implicit intent only matches activities whose filters list every category
                    // it carries, so the target must declare this one.
                    i.addCategory(getCategoryWeex());
                }
                // This runs for both branches and replaces whichever action was set above.
                i.setAction("com.alibaba.weex.protocol.openurl_fullpage");
                // The splash is finished right after starting the new task, so going back from the
                // page does not return to it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(set);
    }

}
