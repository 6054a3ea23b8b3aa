/*
 * Checks which activity each kind of start opens. A launcher start goes through the welcome page
 * to the home page; a view link with no home page open starts the home page, which then stores the
 * link's values. Robolectric records starts without performing them, so each follow-on activity is
 * built by hand from the next recorded intent.
 */
package com.solrimex.shine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.weex.commons.util.CustomParamConfig;
import com.meltavex.weex.WebLaunchAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    /**
     * Takes the next recorded start and checks its target class: an explicit intent names it, and
     * otherwise it is resolved through the package manager.
     */
    private static Intent nextStarted(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(expected.getName(), component.getClassName());
        return intent;
    }

    @Test
    public void launcherStartGoesThroughTheWelcomePageToTheHomePage() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent welcome = nextStarted(WXWelcomePageActivity.class);
        // an explicit start, as from a notification, carries no action: nothing more opens
        main.onNewIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Robolectric.buildActivity(WXWelcomePageActivity.class, welcome).setup();
        // The welcome page moves on only as the main looper clock advances, so two seconds pass
        // before the home page start is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent open = nextStarted(WXHomePageActivity.class);
        assertEquals("com.alibaba.weex.protocol.openurl_fullpage", open.getAction());
        WXHomePageActivity home = Robolectric.buildActivity(WXHomePageActivity.class, open).setup().get();
        // MainActivity holds a reference to the home page once that page is set up.
        assertSame(home, main.mHomepageActivity);
    }

    @Test
    public void linkWithoutHomePageOpensTheHomePageWhichTakesTheLink() {
        String data = Base64.encodeToString("{\"uuid\":\"n-1\",\"detail_url\":\"d\"}".getBytes(), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shine://applaunch.example?from=web&data=" + data))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();

        WXHomePageActivity home = Robolectric.buildActivity(WXHomePageActivity.class,
                nextStarted(WXHomePageActivity.class)).setup().get();
        assertSame(home, main.mHomepageActivity);
        // The link is taken up by a posted task, so the looper runs a second before the stored
        // parameters are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String params = CustomParamConfig.get_memory_data(WebLaunchAppUtil.WEB_LAUNCH_APP_PARAMS);
        assertTrue(params, params.contains("\"uuid\":\"n-1\"") && params.contains("\"from\":\"web\""));
    }
}
