/*
 * Drives the share panel that a page opens through the platform module, checking what each target
 * does and which toast it leaves. Each test starts from Providers.ready(), an empty page stack and
 * a new WeexPage. share() calls shareMsg and returns the started ShareActivity. targets() reads
 * the panel's button labels and choose() clicks one by its label. Provider screens are answered
 * through PassportScreens, and closeAll() after each test finishes any screen still open.
 */
package com.meltavex.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.weex.commons.util.NavigatorManager;
import com.meltavex.weex.WeexPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.providers.ProviderUser;

/** Sharing a page: the share panel and each of its targets. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Expected back in the share text, the clipboard and the chooser extras, so it is defined in
     * one place.
     */
    private static final String PAGE_URL = "https://news.example/spring";
    private WeexPage page;

    @Before
    public void openPage() throws Exception {
        Providers.ready();
        NavigatorManager.clearPageStack();
        page = new WeexPage();
    }

    @After
    public void closeScreens() {
        PassportScreens.closeAll();
    }

    /** The page shares itself through the platform module; the share panel comes up. */
    private PassportScreens share(String image) {
        // Cleared first so that only activities started by this shareMsg call remain recorded.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Arguments in order: title, description, image URL, page URL and chooser title, as the
        // extras checked in pageValuesReachTheLinkCopyAndTheChooser show.
        page.call("custom_param", "shareMsg", "Spring news", "Blossoms everywhere", image, PAGE_URL, "Share with");
        return PassportScreens.started(ShareActivity.class);
    }

    private static List<String> targets(PassportScreens share) {
        RecyclerView grid = share.activity.findViewById(R.id.recycler);
        // The grid may not have laid out any children yet, so the labels are read only after one
        // appears.
        PassportScreens.until(() -> grid.getChildCount() > 0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each child is cast to Button; the list keeps the grid order, which the switched-off
            // case below compares exactly.
            labels.add(((Button) grid.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private static void choose(PassportScreens share, int label) {
        RecyclerView grid = share.activity.findViewById(R.id.recycler);
        // The label resource is resolved through the activity, so the match is made on the text
        // shown on the button.
        int index = targets(share).indexOf(share.activity.getString(label));
        if (index < 0) {
            fail("no target " + share.activity.getString(label));
        }
        assertTrue(grid.getChildAt(index).performClick());
        // Idling the main looper lets the work posted by the click run before the test reads
        // toasts or started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageSharesToEachProviderAndHearsItWorked() throws Exception {
        // The panel is opened again for each WeChat target because a completed share finishes it.
        for (int label : new int[]{R.string.share_wechat, R.string.share_wechat_moments, R.string.share_wechat_favourite}) {
            PassportScreens share = share("");
            choose(share, label);
            PassportScreens.answerWeChat();
            assertEquals("Shared", ShadowToast.getTextOfLatestToast());
            assertTrue(share.activity.isFinishing());
        }
        // Weibo and Facebook answer as a provider screen result, not through WeChat's entry
        // activity.
        for (int label : new int[]{R.string.share_weibo, R.string.share_facebook}) {
            PassportScreens share = share("");
            choose(share, label);
            share.answerProviderScreen();
            assertEquals("Shared", ShadowToast.getTextOfLatestToast());
            assertTrue(share.activity.isFinishing());
        }

        PassportScreens share = share("");
        choose(share, R.string.share_twitter);
        // Twitter is shared by starting its app directly with the title and URL joined by one
        // space, so no provider answer is needed.
        Intent tweet = shadowOf(share.activity).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Spring news " + PAGE_URL, tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageValuesReachTheLinkCopyAndTheChooser() {
        PassportScreens share = share("https://news.example/spring.png");
        Intent panel = share.activity.getIntent();
        assertEquals("Spring news", panel.getStringExtra("title"));
        assertEquals("Blossoms everywhere", panel.getStringExtra("desc"));
        assertEquals(PAGE_URL, panel.getStringExtra("pageUrl"));
        assertEquals("https://news.example/spring.png", panel.getStringExtra("iconUrl"));

        // Copying puts the bare page URL on the clipboard; the image URL only travels as an intent
        // extra.
        choose(share, R.string.share_copy_url);
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals(PAGE_URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

        share = share("");
        // More wraps a text intent carrying the page URL in a system chooser titled with the last
        // shareMsg argument.
        choose(share, R.string.share_more);
        Intent chooser = shadowOf(share.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(PAGE_URL, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.activity.isFinishing());
    }

    @Test
    public void cancelledFailedMissingOrDisabledTargetsSayWhy() throws Exception {
        // Set before WeChat answers, so the share reports as cancelled.
        ProviderUser.choice = ProviderUser.Choice.CANCEL;
        choose(share(""), R.string.share_wechat);
        PassportScreens.answerWeChat();
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());

        ProviderUser.choice = ProviderUser.Choice.FAIL;
        PassportScreens share = share("");
        choose(share, R.string.share_weibo);
        share.answerProviderScreen();
        assertEquals("Weibo share failed.", ShadowToast.getTextOfLatestToast());

        // With the Facebook app gone, the toast and the finish come straight from the click,
        // without a provider answer.
        Providers.uninstall("com.facebook.katana");
        share = share("");
        choose(share, R.string.share_facebook);
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(share.activity.isFinishing());

        share = share("");
        // The panel's own cancel button leaves a toast distinct from a cancel by a provider.
        assertTrue(share.activity.findViewById(R.id.cancel_button).performClick());
        assertEquals("Share cancelled", ShadowToast.getTextOfLatestToast());

        // ready() reads the config again, so only these two are off; the three WeChat entries and
        // Facebook drop out, and the remaining targets keep panel order.
        Providers.ready("facebook", "wechat");
        assertEquals(Arrays.asList("Weibo", "Twitter", "Copy link", "More"), targets(share("")));
    }
}
