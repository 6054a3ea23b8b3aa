package org.apache.weex.utils.shine;

import android.view.ViewGroup;

import java.util.HashMap;

import org.apache.weex.ui.view.WXVideoView;

/**
 * 警告：这个Cache静态持有视图，会导致内存泄漏
 */
public class VideoStateCache {

    static class VideoState {

        private ViewGroup orgVideoContainer;
        private int indexInContainer;
        private ViewGroup.LayoutParams orgVideoWrapperLp;

        private boolean videoPlaying;
        private int videoSeekPosition;

        public VideoState() {}
    }


    /**
     * The last wrapper passed to either put method.
     */
    private static WXVideoView.Wrapper sCurrentWrapper;
    /**
     * Keyed by wrapper instance. No method here removes entries.
     */
    private static HashMap<WXVideoView.Wrapper, VideoState> sCache = new HashMap<>();

    public static WXVideoView.Wrapper getCurrentWrapper() {
        return sCurrentWrapper;
    }


    public static void putVideoViewInfo(WXVideoView.Wrapper wrapper, ViewGroup orgVideoContainer, int indexInContainer) {
        sCurrentWrapper = wrapper;
        // Layout and playback fields are written separately, and each call keeps what the other
        // stored. A new entry defaults the other fields to null, 0 or false.
        if (sCache.containsKey(wrapper)) {
            VideoState videoState = sCache.get(wrapper);
            videoState.orgVideoContainer = orgVideoContainer;
            videoState.indexInContainer = indexInContainer;
            videoState.orgVideoWrapperLp = wrapper.getLayoutParams();
        } else {
            VideoState videoState = new VideoState();
            videoState.orgVideoContainer = orgVideoContainer;
            videoState.indexInContainer = indexInContainer;
            videoState.orgVideoWrapperLp = wrapper.getLayoutParams();
            sCache.put(wrapper, videoState);
        }
    }

    public static void putVideoStatus(WXVideoView.Wrapper wrapper, boolean videoPlaying, int position) {
        sCurrentWrapper = wrapper;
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


    public static int getIndexInContainer(WXVideoView.Wrapper wrapper) {
        // A missing wrapper returns 0, the same as a stored index of 0. Use exist() to tell them
        // apart.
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
        return sCache.containsKey(wrapper) ? sCache.get(wrapper).orgVideoContainer : null;
    }


}
