package com.alibaba.weex.commons.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.weex.commons.util.CustomParamConfig;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.meltavex.platform.PlatformWrapper;
import com.sun.net.httpserver.HttpServer;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.URIAdapter;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.adapter.IWXHttpAdapter;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Bundles and images as the registered Weex adapters serve them. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * The adapter may answer on another thread, so the one-slot queue hands the response back.
     * poll waits up to 5 seconds and returns null on timeout, which assertNotNull reports with the
     * URL.
     */
    private static WXResponse fetch(String url) throws InterruptedException {
        BlockingQueue<WXResponse> done = new ArrayBlockingQueue<>(1);
        WXRequest request = new WXRequest();
        request.url = url;
        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
            public void onHttpStart() {
            }

            public void onHttpFinish(WXResponse response) {
                done.add(response);
            }
        });
        WXResponse response = done.poll(5, TimeUnit.SECONDS);
        assertNotNull(url, response);
        return response;
    }

    /**
     * Reads the asset byte by byte and decodes it as UTF-8, giving the text that a served bundle
     * is compared with.
     */
    private static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
            return out.toString("UTF-8");
        }
    }

    @Test
    public void interceptedBundlesComeFromTheAppWithTheSharedScriptNetworkOnesAsServed() throws Exception {
        // A local bundle comes back with status "200" and a body made of base.js, a newline, then
        // the page's own script.
        WXResponse local = fetch("file://assets/dist/weex/views/index/app.js");
        assertEquals("200", local.statusCode);
        assertEquals(asset("dist/weex/base.js") + "\n" + asset("dist/weex/views/index/app.js"),
                new String(local.originalData, StandardCharsets.UTF_8));

        File bundleDir = new File(PlatformWrapper.get_instance().get_data_repository().get_bundle_dirname());
        // A file at the same relative path in the bundle directory replaces the asset's script,
        // but the shared script is still put in front, so only the ending is checked.
        File update = new File(bundleDir, "dist/weex/views/index/app.js");
        update.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(update)) {
            out.write("// downloaded".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(fetch("file://assets/dist/weex/views/index/app.js").originalData,
                StandardCharsets.UTF_8).endsWith("\n// downloaded"));

        // A missing local file is reported as status "-1", not as an exception.
        assertEquals("-1", fetch("file://assets/dist/none.js").statusCode);

        // Port 0 lets the system choose a free port, which is read back from getAddress(); the
        // server listens on loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page.js", exchange -> {
            byte[] body = "// from the network".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            WXResponse remote = fetch("http://127.0.0.1:" + server.getAddress().getPort() + "/page.js");
            assertEquals("200", remote.statusCode);
            assertEquals("// from the network", new String(remote.originalData, StandardCharsets.UTF_8));
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void interceptedImageIsCroppedToACircleAndGreyedWhileTheGreyThemeHolds() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        File file = new File(PlatformWrapper.get_instance().get_data_repository().get_bundle_dirname(), "img/red.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Fixed 40x40 layout params give the image loader a target size without any layout pass.
        view.setLayoutParams(new FrameLayout.LayoutParams(40, 40));
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
        WXImageStrategy strategy = new WXImageStrategy();
        strategy.circleImage = true;
        // The flag is set before loading and reset in finally, so other tests see the normal
        // theme.
        CustomParamConfig.set_grey_picture(true);
        try {
            WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage("file://assets/img/red.png", view, null, strategy);
            Drawable drawable = null;
            // Loading is asynchronous: each of up to 100 rounds runs the pending main-looper tasks
            // and then sleeps 50 ms, so the loop gives up after about 5 seconds.
            for (int i = 0; i < 100 && drawable == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                drawable = view.getDrawable();
                Thread.sleep(50);
            }
            assertNotNull("no image", drawable);
            Bitmap shown = ((GlideBitmapDrawable) drawable).getBitmap();
            // The corner lies outside the circle, so its alpha byte is 0, while the bitmap's
            // centre is still pure red, so the grey is not in the bitmap itself.
            assertEquals(0, shown.getPixel(0, 0) >>> 24);
            assertEquals(0xFFFF0000, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
            // Drawing the drawable into a fresh bitmap shows what is actually painted; grey means
            // equal red, green and blue at the centre.
            Bitmap drawn = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
            drawable.draw(new Canvas(drawn));
            int centre = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
            assertTrue(Integer.toHexString(centre), Color.red(centre) == Color.green(centre) && Color.green(centre) == Color.blue(centre));
        } finally {
            CustomParamConfig.set_grey_picture(false);
        }
    }

    @Test
    public void uriAdapterResolvesAgainstThePageButKeepsEmptyUris() {
        WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        // The page URL is the base for relative URIs: "../../images/logo.png" from
        // dist/weex/views/index/app.js climbs out of index and views to give
        // dist/weex/images/logo.png.
        page.renderByUrl("page", "file://assets/dist/weex/views/index/app.js", null, null, WXRenderStrategy.APPEND_ASYNC);
        URIAdapter adapter = WXSDKManager.getInstance().getURIAdapter();
        assertEquals("file://assets/dist/weex/images/logo.png",
                adapter.rewrite(page, "image", Uri.parse("../../images/logo.png")).toString());
        Uri empty = Uri.parse("");
        // assertSame: an empty URI is returned as the very object passed in.
        assertSame(empty, adapter.rewrite(page, "image", empty));
        // An absolute URI comes back unchanged.
        assertEquals("https://cdn.example/x.png", adapter.rewrite(page, "image", Uri.parse("https://cdn.example/x.png")).toString());
        page.destroy();
    }
}
