/*
 * Drives a WXVideoNice component under Robolectric through prop updates and checks the events it
 * sends and the player's final state. video() builds the component, logs each event into events
 * and attaches its host view to the activity's content. A URL plays only after playable()
 * registers it with ShadowMediaPlayer; the second test relies on the failure when it is not
 * registered. run() advances the main looper's clock so queued preparation, playback and
 * completion take place.
 */
package org.apache.weex.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.solrimex.shine.WXHomePageActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The video component (videonice) as a page's props drive it, and the events it sends. */
@RunWith(RobolectricTestRunner.class)
public class WXVideoNiceTest {
    /**
     * The same URL is registered as media and passed as src, and the two must match for the shadow
     * player to find the media.
     */
    private static final String CLIP = "https://video.example/clip.mp4";

    /**
     * JUnit makes a new test object for each test, so each test gets its own activity and event
     * log.
     */
    private final Activity activity = Robolectric.buildActivity(WXHomePageActivity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Reads alternating key and value arguments in order: props("playStatus", "pause") gives
     * {playStatus=pause}. An odd count of arguments throws on pairs[i + 1].
     */
    private static Map<String, Object> props(Object... pairs) {
        Map<String, Object> props = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            props.put((String) pairs[i], pairs[i + 1]);
        }
        return props;
    }

    private void playable(String url) {
        // MediaInfo(1000, 0) gives a 1000 ms clip with no preparation delay, so a 10 ms run is
        // enough to prepare it and a 1500 ms run reaches its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url), null),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private WXVideoNice video() {
        WXSDKInstance instance = new WXSDKInstance(activity);
        // Logs playStatus when it is sent, otherwise mode, otherwise value: {mode=fullscreen} is
        // logged as "screenmode:fullscreen".
        instance.addEventListener((ref, type, params) -> events.add(type + ":"
                + (params.containsKey("playStatus") ? params.get("playStatus") : params.get(params.containsKey("mode") ? "mode" : "value"))));
        BasicComponentData data = new BasicComponentData("v1", "videonice");
        data.getEvents().addAll(Arrays.asList("ready", "start", "pause", "finish", "fail", "screenmode"));
        WXVideoNice video = (WXVideoNice) WXComponentFactory.newInstance(instance, null, data);
        video.createView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(video.getHostView());
        return video;
    }

    @Test
    public void playsPausesFinishesAndChangesScreenMode() {
        playable(CLIP);
        WXVideoNice video = video();
        video.updateProperties(props("title", "Solar park", "image", "https://img.example/cover.png",
                "src", CLIP, "wcvolume", 255, "autoPlay", true));
        run(10);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // A wcvolume of 255 is expected to put the music stream at its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        video.updateProperties(props("playStatus", "pause"));
        video.updateProperties(props("playStatus", "play"));
        // 1500 ms passes the end of the 1000 ms clip, which is what produces finish:stop.
        run(1500);

        NiceVideoPlayer player = (NiceVideoPlayer) video.getHostView();
        ViewGroup controller = player.getController();
        // The controller's last child is taken to be the screen-mode toggle: the first click
        // enters fullscreen and the second returns to normal.
        controller.getChildAt(controller.getChildCount() - 1).performClick();
        assertTrue(player.isFullScreen());
        controller.getChildAt(controller.getChildCount() - 1).performClick();

        assertEquals(Arrays.asList("ready:default", "start:play", "pause:pause", "start:play", "finish:stop",
                "screenmode:fullscreen", "screenmode:normal"), events);

        // Playing again after the clip has finished and then destroying the component must still
        // leave the player idle.
        video.updateProperties(props("playStatus", "play"));
        video.destroy();
        assertTrue(player.isIdle());
    }

    @Test
    public void playAfterAnErrorStartsAgain() {
        WXVideoNice video = video();
        video.updateProperties(props("src", CLIP, "playStatus", "play"));
        run(10);
        // No playable() call was made, so the source fails. The first logged event is skipped and
        // only the events after it are checked.
        assertEquals(Collections.singletonList("fail:stop"), events.subList(1, events.size()));

        video.updateProperties(props("playStatus", "pause"));
        // Pausing after the failure must send no event, which leaves the two events already
        // logged.
        assertEquals(2, events.size());
        playable(CLIP);
        video.updateProperties(props("playStatus", "play"));
        run(10);
        assertEquals("start:play", events.get(events.size() - 1));
    }
}
