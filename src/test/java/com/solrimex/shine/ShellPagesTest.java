/*
 * Covers two shell activities. The detail test serves a small PNG from a local HTTP server, opens
 * DetailActivity with that image's address, then polls until the toolbar image is set and the
 * detail bundle's render container has been added to the scroll area. The second test sets up the
 * launcher and transparent activities and checks that each sends exactly one screen view hit,
 * carrying its own screen name.
 */
package com.solrimex.shine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.apache.weex.RenderContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShellPagesTest {

    @Test
    public void detailPageShowsItsToolbarImageAndTheDetailBundle() throws Exception {
        // An 8 by 8 opaque blue bitmap encoded as PNG gives the server a real image body, whose
        // length is known before the headers are sent.
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF0000FF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which getAddress reads back when the image
        // address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                    .putExtra("imgUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png");
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
            ImageView toolbarImage = detail.findViewById(R.id.toolbar_img);
            ViewGroup scroll = detail.findViewById(R.id.scroll_linear);
            // Image loading and rendering both finish off the test thread, so each round sleeps
            // and then advances the main looper clock, for at most 100 rounds.
            for (int i = 0; i < 100 && (toolbarImage.getDrawable() == null || scroll.getChildCount() == 0); i++) {
                Thread.sleep(50);
                // Picasso batches its results on its own looper, which follows the test clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertNotNull("no toolbar image", toolbarImage.getDrawable());
            assertEquals(1, scroll.getChildCount());
            assertTrue(scroll.getChildAt(0) instanceof RenderContainer);
        } finally {
            // The server stops even when an assertion fails, so its thread does not outlive the
            // test.
            server.stop(0);
        }
    }

    @Test
    public void launcherAndTransparentPagesSendTheirScreenViews() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        TransparentActivity transparent = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        // TransparentActivity finishes itself during setup, yet its screen view must still be
        // among the hits.
        assertTrue(transparent.isFinishing());

        List<String> screens = new ArrayList<>();
        // Hits are read from the analytics instance's dispatched list; &t is the hit type and &cd
        // the screen name.
        for (Map<String, String> hit : GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getDispatchedHits()) {
            assertEquals("screenview", hit.get("&t"));
            screens.add(hit.get("&cd"));
        }
        assertEquals(2, screens.size());
        assertTrue(screens.contains("Shine-MainActivity"));
        assertTrue(screens.contains("Shine-TransparentActivity"));
    }
}
