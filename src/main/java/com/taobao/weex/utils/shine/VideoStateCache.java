/*
 * Keeps one VideoState per video wrapper in a static weak map. Each entry records where the
 * wrapper sat (parent container, child index, layout params) and how it was playing (playing flag,
 * seek position). The two put methods fill separate halves of the same entry, and each also marks
 * the wrapper as current. A caller can thus record the original placement and playback before
 * moving the view, then read them back to restore it. Getters fall back to 0, false or null when
 * the wrapper has no entry.
 */
package com.taobao.weex.utils.shine;

import android.view.ViewGroup;

import com.taobao.weex.ui.view.WXVideoView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Cache videoView Layout Params and playback state per wrapper. Wrappers and containers are held
 * weakly, so they go with their page.
 */
public class VideoStateCache {
    /**
     * Static state shared by all wrappers, looked up by the wrapper's equals and hashCode. An entry
     * goes when its wrapper is no longer used.
     */
    private static WeakHashMap<WXVideoView.Wrapper, VideoState> wrapperStates = new WeakHashMap<WXVideoView.Wrapper, VideoState>();

    /**
     * Most recent wrapper passed to either put method. get returns null before any put, or after
     * the wrapper has been collected.
     */
    private static WeakReference<WXVideoView.Wrapper> currentWrapper = new WeakReference<>(null);

    public static WXVideoView.Wrapper getCurrentWrapper() {
        return currentWrapper.get();
    }

    public static void putVideoViewInfo(WXVideoView.Wrapper wrapper, ViewGroup container, int index) {
        currentWrapper = new WeakReference<>(wrapper);
        // Only the placement fields are rewritten here, so playback state stored earlier by
        // putVideoStatus is kept.
        if (wrapperStates.containsKey(wrapper)) {
            VideoState vs = wrapperStates.get(wrapper);
            vs.container = new WeakReference<>(container);
            vs.indexInContainer = index;
            // Records the layout params current at this call; a null wrapper throws
            // NullPointerException on this read.
            vs.orgLayoutParams = wrapper.getLayoutParams();
        } else {
            VideoState vs = new VideoState();
            vs.container = new WeakReference<>(container);
            vs.indexInContainer = index;
            vs.orgLayoutParams = wrapper.getLayoutParams();
            wrapperStates.put(wrapper, vs);
        }
    }

    public static void putVideoStatus(WXVideoView.Wrapper wrapper, boolean playing, int seekPosition) {
        currentWrapper = new WeakReference<>(wrapper);
        // Only the playback fields change here. A new entry made on this path has no container,
        // null layout params and index 0 until putVideoViewInfo runs.
        if (wrapperStates.containsKey(wrapper)) {
            VideoState vs = wrapperStates.get(wrapper);
            vs.playing = playing;
            vs.seekPosition = seekPosition;
        } else {
            VideoState vs = new VideoState();
            vs.playing = playing;
            vs.seekPosition = seekPosition;
            wrapperStates.put(wrapper, vs);
        }
    }

    /**
     * 是否在cache内存中
     */
    public static boolean exist(WXVideoView.Wrapper wrapper) {
        if (wrapperStates.containsKey(wrapper)) {
            return true;
        }
        return false;
    }

    /**
     * Return videoView index in its original container
     */
    public static int getIndexInContainer(WXVideoView.Wrapper wrapper) {
        // Returns 0 for an unknown wrapper, which cannot be told apart from a stored index of 0;
        // use exist to check.
        return wrapperStates.containsKey(wrapper) ? wrapperStates.get(wrapper).indexInContainer : 0;
    }

    /**
     * Return videoView LayoutParams Cache data
     */
    public static ViewGroup.LayoutParams getOrgVideoWrapperLp(WXVideoView.Wrapper wrapper) {
        return wrapperStates.containsKey(wrapper) ? wrapperStates.get(wrapper).orgLayoutParams : null;
    }

    /**
     * isPlaying
     */
    public static boolean isVideoPlaying(WXVideoView.Wrapper wrapper) {
        return wrapperStates.containsKey(wrapper) ? wrapperStates.get(wrapper).playing : false;
    }

    /**
     * get Play Current Seek position
     */
    public static int getVideoSeekPosition(WXVideoView.Wrapper wrapper) {
        return wrapperStates.containsKey(wrapper) ? wrapperStates.get(wrapper).seekPosition : 0;
    }

    /**
     * Return Original Container
     */
    public static ViewGroup getOrgVideoContainer(WXVideoView.Wrapper wrapper) {
        // Can be null even for a cached wrapper, when the container was collected or only
        // putVideoStatus recorded the entry.
        return wrapperStates.containsKey(wrapper) ? wrapperStates.get(wrapper).container.get() : null;
    }

    static class VideoState {
        /**
         * Starts as an empty reference, so get on a status-only entry returns null rather than
         * throwing.
         */
        private WeakReference<ViewGroup> container = new WeakReference<>(null);

        private ViewGroup.LayoutParams orgLayoutParams;

        private int indexInContainer;

        private boolean playing;

        private int seekPosition;

        public VideoState() {
        }

    }
}
