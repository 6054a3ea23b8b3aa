/*
 * Calls the image upload, scan, QR code and page variable modules of a WeexPage as page script
 * would. It then plays the user's part by answering dialogs, permission requests and the screens
 * started for a result. Each test first forgets FileProvider folders and empties the page stack.
 * Results arrive in a WeexPage.Callback, which data() parses after asserting status 0. The last
 * test starts the push service with an opened-notification intent and checks which activity the
 * app starts.
 */
package com.meltavex.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.util.NavigatorManager;
import com.growingio.android.sdk.collection.GrowingIO;
import com.google.zxing.client.android.Intents;
import com.meltavex.utilities.CommonUtils;
import com.solrimex.shine.FreshFolders;
import com.solrimex.shine.MainActivity;
import com.solrimex.shine.jpush.JPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

/** The image upload, scan, QR code and page variable modules as a page calls them; push messages. */
@RunWith(RobolectricTestRunner.class)
public class PageModulesTest {
    private WeexPage page;
    /**
     * The activity hosting the page; started screens and permission requests are recorded on its
     * shadow.
     */
    private Activity activity;

    @Before
    public void openPage() throws Exception {
        FreshFolders.forgetFileProviderFolders();
        NavigatorManager.clearPageStack();
        page = new WeexPage();
        activity = page.controller.get();
    }

    private static JSONObject data(WeexPage.Callback callback) {
        JSONObject result = JSONObject.parseObject((String) callback.data);
        assertEquals(0, result.getIntValue("status"));
        return result.getJSONObject("data");
    }

    /** Answers the page's permission request as the user chooses, the way Android returns it. */
    private void answerPermissions(int grant) {
        // A permission request shows up as an activity start carrying this extra; the reply echoes
        // the names together with the result codes.
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = request.getStringArrayExtra(names);
        // Every requested permission gets the same answer, so a test cannot grant one and deny
        // another.
        int[] grants = new int[permissions.length];
        java.util.Arrays.fill(grants, grant);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(names, permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
    }

    /** Hands back the result of the screen the page started last. */
    private Intent answerStarted(int resultCode, Intent data) {
        // Takes the next recorded start, so successive calls answer screens in the order they were
        // opened, for example the camera and then the crop screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    private static Bitmap decode(String base64) {
        // Decodes the base64 image that a module returned; decodeByteArray gives null if the bytes
        // are not an image.
        byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void uploadImageChosenFromTheGallery() throws Exception {
        // A 64 by 48 PNG is saved to the cache folder and handed back as the gallery pick.
        Bitmap picked = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xFF00FF00);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        WeexPage.Callback callback = new WeexPage.Callback();
        page.call("image_upload", "get_upload_image", "{\"type\":0}", callback);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the source dialog leads to the gallery, as the GET_CONTENT action checked
        // below shows.
        shadowOf(chooser).clickOnItem(0);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        Intent picker = answerStarted(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        JSONObject result = data(callback);
        // The module sends JPEG bytes; file_size and sha1 describe those bytes rather than the PNG
        // on disk, while path still names the picked file.
        byte[] jpeg = Base64.decode(result.getString("img"), Base64.NO_WRAP);
        assertEquals("JPEG", result.getString("type"));
        assertEquals(jpeg.length, result.getIntValue("file_size"));
        assertEquals(CommonUtils.getSha1(jpeg), result.getString("sha1"));
        assertEquals("file://" + file.getPath(), result.getString("path"));
        Bitmap sent = decode(result.getString("img"));
        // Size is kept: width 64 is read from the decoded image, and height 48 from the reported
        // value.
        assertEquals(64, sent.getWidth());
        assertEquals(48, result.getIntValue("height"));
    }

    @Test
    public void uploadImageBranches() throws Exception {
        WeexPage.Callback callback = new WeexPage.Callback();
        page.call("image_upload", "get_upload_image", "{\"type\":1}", callback);
        // With the permission denied, type 1 shows a toast and starts no screen.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("您没有开启权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        page.call("image_upload", "get_upload_image", "{\"type\":1}", callback);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        answerStarted(Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves the callback unanswered.
        assertNull(callback.data);

        // camera, then the crop screen
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        page.call("image_upload", "get_upload_image", "{\"type\":2,\"crop\":true}", callback);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // The camera returns its photo in the data extra; with crop true the module then opens a
        // crop screen on a content URI and sends the 150-pixel-wide crop.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerStarted(Activity.RESULT_OK, new Intent().putExtra("data", photo)).getAction());
        Intent crop = answerStarted(Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content", crop.getData().getScheme());
        assertEquals(150, decode(data(callback).getString("img")).getWidth());

        // a picked file that is no image is refused
        File notes = new File(activity.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("no image".getBytes());
        }
        page.call("image_upload", "get_upload_image", "{\"type\":1}", callback);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        answerStarted(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // The text file cannot be decoded, so the callback gets status -1.
        assertEquals(-1, JSONObject.parseObject((String) callback.data).getIntValue("status"));
    }

    @Test
    public void scanHandsBackTheCode() {
        WeexPage.Callback callback = new WeexPage.Callback();
        page.call("scan_code", "scan_code", "{}", callback);
        // A cancelled scan never calls back.
        answerStarted(Activity.RESULT_CANCELED, new Intent());
        assertNull(callback.data);

        page.call("scan_code", "scan_code", "{}", callback);
        Intent scanner = answerStarted(Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, "shine://applaunch.example?uuid=n-1")
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        // The scanner is asked for QR codes only, and the scanned text comes back as code.
        assertEquals("QR_CODE", scanner.getStringExtra(Intents.Scan.FORMATS));
        assertEquals("shine://applaunch.example?uuid=n-1", data(callback).getString("code"));
    }

    @Test
    public void qrCodeAsImageOrFile() throws Exception {
        WeexPage.Callback callback = new WeexPage.Callback();
        page.call("generate_qrcode", "generate_qrcode", "{\"content\":\"https://shine.example\",\"width\":200,\"height\":200,"
                + "\"margin\":\"1\",\"error_correction_level\":\"H\",\"color_black\":4278190335,\"color_white\":4294967295,"
                + "\"is_base64\":true}", callback);
        Bitmap code = decode(data(callback).getString("img"));
        assertEquals(200, code.getWidth());
        // 27 modules of 7 pixels with 5 pixels around: the finder pattern's outer ring at 12 to 18
        int corner = code.getPixel(15, 15);
        // OR-ing in 0x0F0F0F passes only if alpha is 0xFF and each colour channel is at least
        // 0xF0, so the margin pixel is near white despite JPEG noise.
        assertEquals(0xFFFFFFFF, code.getPixel(8, 8) | 0x0F0F0F);
        // The ring pixel must have blue above 200 and red below 60; its hex string is the failure
        // message.
        assertTrue(Integer.toHexString(corner), (corner & 0xFF) > 200 && ((corner >> 16) & 0xFF) < 60);

        page.call("generate_qrcode", "generate_qrcode", "{\"content\":\"https://shine.example\",\"color_black\":-16777216,"
                + "\"color_white\":-1,\"is_base64\":false}", callback);
        String path = data(callback).getString("path");
        assertTrue(path, path.startsWith("file://") && path.endsWith(".jpg"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(Uri.parse(path).getPath())) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertTrue(saved.getWidth() > 20 && saved.getWidth() == saved.getHeight());
    }

    @Test
    public void pageVariablesAreKeptForThePage() {
        WeexPage.Callback callback = new WeexPage.Callback();
        page.call("growingio", "set_page_variable", "{\"column\":\"tech\"}", callback);
        assertEquals(0, JSONObject.parseObject((String) callback.data).getIntValue("status"));
        page.call("growingio", "set_page_variable", "not json", callback);
        assertEquals(-1, JSONObject.parseObject((String) callback.data).getIntValue("status"));
        // Bad JSON gets status -1 and leaves the earlier variable in place for the activity.
        assertEquals("tech", GrowingIO.getInstance().getPageVariable(activity).optString("column"));
    }

    @Test
    public void openedNotificationBringsTheAppToItsLink() {
        // The extras hold the link as JSON; a url there makes the service start MainActivity as a
        // browsable view of that link.
        Robolectric.buildService(JPushService.class, new Intent().putExtra("event", "notification_opened")
                .putExtra("msg_id", "m-9").putExtra("extras", "{\"url\":\"shine://applaunch.example?uuid=n-2\"}"))
                .create().startCommand(0, 1);
        // Idling the main looper lets any work the service posted run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse("shine://applaunch.example?uuid=n-2"), started.getData());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // a notification without extras opens the app as one with no link does
        Robolectric.buildService(JPushService.class, new Intent().putExtra("event", "notification_opened")
                .putExtra("msg_id", "m-10")).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Without a url the app is opened by its launcher intent: ACTION_MAIN with
        // CATEGORY_LAUNCHER.
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
