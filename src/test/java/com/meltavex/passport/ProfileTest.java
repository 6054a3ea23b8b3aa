/*
 * Exercises a logged-in account's screens and calls. Each test forgets FileProvider folders,
 * registers ACCOUNT and logs in, which leaves FragmentProfile in front. The tests change the
 * nickname, which is allowed once, and take a camera head image through permission, capture and
 * crop screens. They also check that an empty upload is refused, delete the account from the
 * profile or from its own activity, and load WebViewActivity. System screens are played by handing
 * results back with receiveResult, and profile() reads what the library stored rather than only
 * what a screen shows.
 */
package com.meltavex.passport;

import static com.meltavex.passport.PassportScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.meltavex.weex.passport.PassportWrapper;
import com.solrimex.shine.FreshFolders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

/** The logged-in account's jobs: profile, nickname, head image, deletion; the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String ACCOUNT = "008613800138000";
    /**
     * Opened by logIn before each test, with the profile in front; closeAll destroys it
     * afterwards.
     */
    private PassportScreens screens;

    @Before
    public void logIn() throws Exception {
        FreshFolders.forgetFileProviderFolders();
        PassportScreens.register(ACCOUNT, "sunny2026");
        screens = PassportScreens.open();
        screens.logIn("13800138000", "sunny2026");
    }

    @After
    public void closeScreens() {
        PassportScreens.closeAll();
    }

    /**
     * Parses the library's stored profile JSON and returns its "data" object, reading afresh on
     * every call.
     */
    private static JSONObject profile() {
        return JSONObject.parseObject(PassportAPI.getInstance().getAccountProfile()).getJSONObject("data");
    }

    @Test
    public void profileShowsTheAccountAndChangesTheNicknameOnce() {
        assertEquals("user8000", screens.text(R.id.profile_nickname_value));
        // The phone is masked to its first three and last four characters.
        assertEquals("008****8000", screens.text(R.id.profile_phone_value));
        assertEquals("(China)", screens.text(R.id.tvLoation));
        assertEquals(View.VISIBLE, screens.view(R.id.profile_wechat_form).getVisibility());
        assertEquals("Connect", screens.text(R.id.profile_wechat_value));
        // The nickname lock stays hidden until the nickname has been changed once.
        assertEquals(View.GONE, screens.view(R.id.profile_nickname_title_lock).getVisibility());

        screens.tap(R.id.profile_nickname_value);
        screens.waitFor(FragmentNicknameEditor.class);
        screens.type(R.id.modify_nickname, "Ada Sun");
        shadowOf(screens.activity).clickMenuItem(R.id.action_done);
        // A nickname with a space is refused on the editor itself.
        assertEquals("Use letters A-Z and digits 0-9", screens.text(R.id.error_text));
        screens.type(R.id.modify_nickname, "AdaSun");
        shadowOf(screens.activity).clickMenuItem(R.id.action_done);

        screens.waitFor(FragmentProfile.class);
        // The new nickname reaches the profile asynchronously, so this waits for it; the lock is
        // shown afterwards.
        until(() -> screens.text(R.id.profile_nickname_value).equals("AdaSun"));
        assertEquals(View.VISIBLE, screens.view(R.id.profile_nickname_title_lock).getVisibility());
        // Once the nickname is locked, tapping it no longer opens the editor.
        screens.tap(R.id.profile_nickname_value);
        assertTrue(screens.front() instanceof FragmentProfile);

        // The library itself refuses a second change, not only the screen.
        String again = PassportScreens.await("action_modify_nickname", () -> PassportAPI.getInstance().accountModifyNickname("Bo"));
        assertEquals("The nickname can be changed once", JSONObject.parseObject(again).getString("prompt"));
    }

    @Test
    public void nicknameEditorOpensFromAPage() {
        PassportAPI.getInstance().show_modify_nickname(RuntimeEnvironment.getApplication(), "user8000");
        PassportScreens screens = PassportScreens.started(ModifyNickNameActivity.class);
        FragmentActivity editor = screens.activity;
        screens.waitFor(FragmentNicknameEditor.class);
        // The current nickname appears as the field's hint, not as its text.
        assertEquals("user8000", ((android.widget.EditText) screens.view(R.id.modify_nickname)).getHint().toString());
        screens.type(R.id.modify_nickname, "Rain7");
        shadowOf(editor).clickMenuItem(R.id.action_done);
        until(editor::isFinishing);
        assertEquals("Rain7", profile().getString("nickname"));
    }

    /** Plays the system camera or crop screen: it writes an image where asked and answers OK. */
    private static void answerPhotoScreen(Activity activity, int width) throws Exception {
        // This takes the next request the activity started for a result, so calls must follow the
        // activity's order: camera first, then crop. The image is written to the EXTRA_OUTPUT uri
        // that the request asked for, and the empty result intent means the activity reads the
        // image from that uri.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap image = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3F51B5);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headImageTakenWithTheCameraIsCroppedUploadedAndShown() throws Exception {
        screens.tap(R.id.profile_avatar_value);
        PassportScreens dialog = PassportScreens.started(ModifyHeadimgActivity.class);
        FragmentActivity headimg = dialog.activity;
        dialog.waitFor(FragmentDialogAvatarSettings.class);

        // Both permission groups are added with a label and an icon, so the package manager can
        // describe them when the permissions are requested.
        for (String group : new String[]{"android.permission-group.CAMERA", "android.permission-group.READ_MEDIA_VISUAL"}) {
            PermissionGroupInfo info = new PermissionGroupInfo();
            info.name = group;
            info.packageName = "android";
            info.labelRes = android.R.string.untitled;
            info.icon = android.R.drawable.ic_menu_camera;
            shadowOf(headimg.getPackageManager()).addPermissionGroupInfo(info);
        }
        dialog.tap(R.id.avatar_upload);
        // PermissionX explains first; then the system asks, and the user allows
        Dialog explain = ShadowDialog.getLatestDialog();
        explain.findViewById(com.permissionx.guolindev.R.id.positiveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The system's permission request, answered with the same names and a 0 (granted) result
        // for each of the two.
        ShadowActivity.IntentForResult request = shadowOf(headimg).getNextStartedActivityForResult();
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        String[] permissions = request.intent.getStringArrayExtra(names);
        shadowOf(headimg).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(names, permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0, 0}));
        shadowOf(Looper.getMainLooper()).idle();

        // A 600-pixel camera image, then a 300-pixel crop result, in the order the activity asks
        // for them.
        answerPhotoScreen(headimg, 600);
        answerPhotoScreen(headimg, 300);
        until(headimg::isFinishing);
        // After the upload the stored head_url is a file: URL and headimg_can_changed is false.
        until(() -> profile().getString("head_url").startsWith("file:"));
        assertFalse(profile().getBooleanValue("headimg_can_changed"));
        // The profile shows the image and the head-image lock once the change has landed.
        until(() -> ((android.widget.ImageView) screens.view(R.id.profile_avatar_value)).getDrawable() != null
                && screens.view(R.id.profile_avatar_title_lock).getVisibility() == View.VISIBLE);

        // a head image that may not be changed any more: the settings offer only the large image
        PassportScreens locked = new PassportScreens(Robolectric.buildActivity(ModifyHeadimgActivity.class,
                ModifyHeadimgActivity.newIntent(headimg, profile().getString("head_url"), false)).setup());
        // Opened with false as the can-change flag: the album and upload buttons are disabled, and
        // only enlarge works.
        FragmentActivity again = locked.activity;
        locked.waitFor(FragmentDialogAvatarSettings.class);
        assertFalse(locked.view(R.id.avatar_album).isEnabled());
        assertFalse(locked.view(R.id.avatar_upload).isEnabled());
        locked.tap(R.id.avatar_enlarge);
        locked.waitFor(FragmentLargeImage.class);
        // The toolbar stays visible over the large image.
        assertEquals(View.VISIBLE, ((Toolbar) again.findViewById(R.id.toolbar)).getVisibility());
    }

    @Test
    public void failedUploadIsRefused() {
        // An upload of zero bytes is refused with a prompt.
        String answer = PassportScreens.await("action_upload", () -> PassportAPI.getInstance().upload(".jpg", new byte[0], 0));
        assertEquals("The image could not be uploaded", JSONObject.parseObject(answer).getString("prompt"));
    }

    @Test
    public void accountIsDeletedFromTheProfileAfterAWrongPassword() {
        screens.tap(R.id.profile_delete_account_form);
        screens.waitFor(FragmentDeleteDesc.class);
        screens.tap(R.id.next_button);
        // The wrong password is refused, and the account stays logged in.
        screens.delete(ACCOUNT, "wrong2026");
        until(() -> screens.text(R.id.error_text).equals("Wrong password"));
        assertTrue(PassportWrapper.is_login());

        // The codes stay filled on the delete form, so only the password is typed again before
        // confirming.
        screens.type(R.id.password, "sunny2026");
        screens.tap(R.id.delete_button);
        PassportScreens.tapInDialog(R.id.button2);
        // After deletion the login form is in front, and the library reports that the number has
        // no account.
        screens.waitFor(FragmentLogin.class);
        assertFalse(PassportWrapper.is_login());
        String exist = PassportScreens.await("action_get_account_exist", () -> PassportAPI.getInstance().accountExist(ACCOUNT));
        assertFalse(JSONObject.parseObject(exist).getJSONObject("data").getBooleanValue("is_exist"));
    }

    @Test
    public void accountIsDeletedThroughItsOwnScreen() {
        // Opening the delete screen from its own intent, without the profile, also ends with the
        // screen finishing and the account logged out.
        PassportScreens screens = new PassportScreens(Robolectric.buildActivity(DeleteAccountActivity.class,
                DeleteAccountActivity.newIntent(RuntimeEnvironment.getApplication(), ACCOUNT, "user8000", "")).setup());
        FragmentActivity delete = screens.activity;
        screens.delete(ACCOUNT, "sunny2026");
        until(delete::isFinishing);
        assertFalse(PassportWrapper.is_login());
    }

    @Test
    public void webPageShowsTheGivenAddress() {
        // The title and URL reach the activity as extras: the title shows on the toolbar, the URL
        // is loaded, and the user agent ends with " Shine/2.5.10".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.WEB_URL, "https://terms.example/privacy").putExtra(WebViewActivity.TITLE, "Privacy");
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Privacy", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://terms.example/privacy", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Shine/2.5.10"));
    }
}
