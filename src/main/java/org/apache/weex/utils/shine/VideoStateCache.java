/*
 * Keeps two kinds of state for each video wrapper: where the wrapper sat (container, child index,
 * layout params) and how it was playing (playing flag, position). The two put methods update one
 * group each, and both make their wrapper the current one. The getters fall back to 0, false or
 * null for unknown wrappers.
 */
package org.apache.weex.utils.shine;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.apache.weex.ui.view.WXVideoView;

/**
 * Layout and playback state per video wrapper. Wrappers and containers are held weakly, so they
 * go with their page.
 */
public class VideoStateCache {

    /**
     * Its two groups of fields are filled independently, so a state created by putVideoStatus
     * alone has no container, index 0 and null layout params.
     */
    static class VideoState {

        /**
         * Starts as an empty reference, so get() returns null instead of the reference being null.
         */
        private WeakReference<ViewGroup> orgVideoContainer = new WeakReference<>(null);
        private int indexInContainer;
        private ViewGroup.LayoutParams orgVideoWrapperLp;

        private boolean videoPlaying;
        private int videoSeekPosition;

        public VideoState() {}
    }


    /**
     * The wrapper most recently passed to either put method, held weakly.
     */
    private static WeakReference<WXVideoView.Wrapper> sCurrentWrapper = new WeakReference<>(null);
    /**
     * Keyed by wrapper instance. An entry goes when its wrapper is no longer used.
     */
    private static WeakHashMap<WXVideoView.Wrapper, VideoState> sCache = new WeakHashMap<>();

    public static WXVideoView.Wrapper getCurrentWrapper() {
        return sCurrentWrapper.get();
    }


    /**
     * Updates only the layout fields and keeps any stored playback fields. It captures the
     * wrapper's layout params at call time, so it has to be called before those params are
     * replaced.
     */
    public static void putVideoViewInfo(WXVideoView.Wrapper wrapper, ViewGroup orgVideoContainer, int indexInContainer) {
        sCurrentWrapper = new WeakReference<>(wrapper);
        if (sCache.containsKey(wrapper)) {
            VideoState videoState = sCache.get(wrapper);
            videoState.orgVideoContainer = new WeakReference<>(orgVideoContainer);
            videoState.indexInContainer = indexInContainer;
            videoState.orgVideoWrapperLp = wrapper.getLayoutParams();
        } else {
            VideoState videoState = new VideoState();
            videoState.orgVideoContainer = new WeakReference<>(orgVideoContainer);
            videoState.indexInContainer = indexInContainer;
            videoState.orgVideoWrapperLp = wrapper.getLayoutParams();
            sCache.put(wrapper, videoState);
        }
    }

    /**
     * Updates only the playing flag and position and keeps any stored layout fields.
     */
    public static void putVideoStatus(WXVideoView.Wrapper wrapper, boolean videoPlaying, int position) {
        sCurrentWrapper = new WeakReference<>(wrapper);
        if (sCache.containsKey(wrapper)) {
            VideoState videoState = sCache.get(wrapper);
            videoState.videoPlaying = videoPlaying;
            videoState.videoSeekPosition = position;
        } else {
            VideoState videoState = new VideoState();
            videoState.videoPlaying = videoPlaying;
            videoState.videoSeekPosition = position;
            sCache.put(wrapper, videoState);
        }

    }

    public static boolean exist(WXVideoView.Wrapper wrapper) {
        return sCache.containsKey(wrapper);
    }


    /**
     * Each getter checks the cache first and returns a default for unknown wrappers: 0 here and
     * for the seek position, null for the layout params and container, false for the playing flag.
     */
    public static int getIndexInContainer(WXVideoView.Wrapper wrapper) {
        return sCache.containsKey(wrapper) ? sCache.get(wrapper).indexInContainer : 0;
    }

    public static ViewGroup.LayoutParams getOrgVideoWrapperLp(WXVideoView.Wrapper wrapper) {
        return sCache.containsKey(wrapper) ? sCache.get(wrapper).orgVideoWrapperLp : null;
    }

    public static boolean isVideoPlaying(WXVideoView.Wrapper wrapper) {
        return sCache.containsKey(wrapper) ? sCache.get(wrapper).videoPlaying : false;
    }

    public static int getVideoSeekPosition(WXVideoView.Wrapper wrapper) {
        return sCache.containsKey(wrapper) ? sCache.get(wrapper).videoSeekPosition : 0;
    }

    public static ViewGroup getOrgVideoContainer(WXVideoView.Wrapper wrapper) {
        // Also returns null once the container has been garbage collected, even while the entry
        // remains.
        return sCache.containsKey(wrapper) ? sCache.get(wrapper).orgVideoContainer.get() : null;
    }


}
