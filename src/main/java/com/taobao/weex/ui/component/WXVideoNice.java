/*
 * Wraps a NiceVideoPlayer as the host view of a Weex component, forwarding the src, autoPlay,
 * playStatus, wcvolume, image and title attributes to player and controller calls. Player
 * callbacks flow back the other way: error, prepare and completion listeners plus a play-status
 * listener update the shared flags mPrepared, mError and mStopped and emit page events, either
 * through notify or through fireEvent. setPlaystatus reads those same flags to decide whether a
 * play, pause or stop command is applied, ignored or treated as a restart. The host view must
 * exist before the attribute setters run, because the setters and callbacks dereference mPlayer.
 */
package com.taobao.weex.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.af;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.a.a_2;
import com.taobao.weex.R;
import com.taobao.weex.i;
import com.taobao.weex.k;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;
import com.xiao.nicevideoplayer.d;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@a_2(a = false)
public class WXVideoNice extends WXComponent<FrameLayout> {
    /**
     * Assigned only in initComponentHostView; setSrc guards on getHostView(), but the other
     * setters and every listener assume it is already set.
     */
    private NiceVideoPlayer mPlayer;
    /**
     * mError and mStopped route setPlaystatus into its restart branch; mError is set by the error
     * listener and cleared by a "play" command, mStopped is set by "stop" and cleared in
     * onPrepared.
     */
    private boolean mError;
    private boolean mStopped;
    boolean mPrepared;
    private boolean mAutoPlay;
    /**
     * Page-supplied volume on a 0 to 255 scale; -1 means unset, and every apply site skips
     * negative values.
     */
    int m_video_volume =-1;// 0 - 255

    /**
     * On failure, fires "process" with -10, clears mPrepared and sets mError, so setPlaystatus
     * accepts only "play" until recovery; "fail" is sent only if the page listens for it.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mediaPlayer, final int what, int extra) {
            if (i.g()) {
                WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "onError:" + what);
            }
            enable_progress_bar(false);
            mPrepared =false;
            mError = true;

            if (getEvents().contains("fail")) {
                WXVideoNice.this.notify("fail", "stop");
            }
            return true;
        }
    };

    /**
     * Re-applies any stored volume once the source is ready, then calls mPlayer.a() only when
     * autoPlay was requested, and clears mStopped so normal commands work again.
     */
    private IMediaPlayer.OnPreparedListener mOnPrepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (i.g()) {
                WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + " onPrepared");
            }
            if (m_video_volume >= 0){
                // Integer scaling, e.g. m_video_volume 128 with getMaxVolume() 15 gives 128 * 15 /
                // 255 = 7.
                int volume = m_video_volume * mPlayer.getMaxVolume() / 255;
                mPlayer.setVolume(volume);
            }
            enable_progress_bar(false);

            mPrepared = true;

            if (mAutoPlay) {
                mPlayer.a();
            }

            mStopped = false;
        }
    };
    /**
     * When mPlayer.n() or mPlayer.o() holds, mPlayer.r() runs before the optional "finish" event
     * is sent.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (i.g()) {
                WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "onCompletion");
            }
            if (mPlayer.n() || mPlayer.o()) {
                mPlayer.r();
            }
            if (getEvents().contains("finish")) {
                WXVideoNice.this.notify("finish", "stop");
            }
        }
    };
     /**
      * Pause and start go through notify with a playStatus value; the three screen-mode callbacks
      * instead fire "screenmode" with a mode of fullscreen, tiny or normal.
      */
     private NiceVideoPlayer.a_2 mPlayListener = new NiceVideoPlayer.a_2() {
        @Override
        public void onPause() {
            if (i.g()) {
                WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "onPause");
            }
            if (getEvents().contains("pause")) {
                WXVideoNice.this.notify("pause", "pause");
            }
        }

        @Override
        public void onStart() {
            if (i.g()) {
                WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "onStart");
            }
            // Volume is applied again on every start, so a value stored before the player existed
            // still takes effect.
            if (m_video_volume >= 0){
                int volume = m_video_volume * mPlayer.getMaxVolume() / 255;
                mPlayer.setVolume(volume);
            }
            if (getEvents().contains("start")) {
                WXVideoNice.this.notify("start", "play");
            }
        }

        @Override
        public void onStop() {
            if (i.g()) {
                WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "onStop");
            }
        }

        @Override
        public void onFullScreen() {
            if (i.g()) {
                WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "onFullScreen");
            }
            Map<String, Object> params = new HashMap<String, Object>(2);
            params.put("mode", "fullscreen");
            fireEvent("screenmode", params);
        }

        @Override
        public void onTinyScreen() {
            if (i.g()) {
                WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "onTinyScreen");
            }
            Map<String, Object> params = new HashMap<String, Object>(2);
            params.put("mode", "tiny");
            fireEvent("screenmode", params);
        }

        @Override
        public void onNormalScreen() {
            if (i.g()) {
                WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "onNormalScreen");
            }
            Map<String, Object> params = new HashMap<String, Object>(2);
            params.put("mode", "normal");
            fireEvent("screenmode", params);
        }
    };

    public WXVideoNice(WXSDKInstance instance, WXVContainer container, boolean isLazy, BasicComponentData data) {
        super(instance, container, isLazy, data);
    }

    /**
     * Ignores type and delegates to the four-argument constructor.
     */
    @Deprecated
    public WXVideoNice(WXSDKInstance instance, WXVContainer container, String type, boolean isLazy, BasicComponentData data) {
        this(instance, container, isLazy, data);
    }

    @Override
    protected FrameLayout initComponentHostView(@af Context context) {
        // The inflated layout root is cast directly, so weex_nice_video_player must have a
        // NiceVideoPlayer as its root.
        mPlayer = (NiceVideoPlayer) LayoutInflater.from(context).inflate(R.layout.weex_nice_video_player, null);
        mPlayer.setPlayerType(222);
        mPlayer.setClickable(true);
        NiceVideoPlayerController controller = new NiceVideoPlayerController(context);
        mPlayer.setController(controller);

        mPlayer.setErrorCallback(mErrorListener);
        mPlayer.setPrepareCallback(mOnPrepareListener);
        mPlayer.setCompletionCallback(mOnCompletionListener);
        mPlayer.setPlayStatusCallback(mPlayListener);
        // Marked prepared up front so setPlaystatus accepts commands before the first onPrepared
        // callback.
        mPrepared = true;
        // "ready" fires once, during host view creation, and only if the page registered for it.
        if (getEvents().contains("ready")) {
            fire_custom_event("ready", "default");
        }


        return mPlayer;
    }


    /**
     * Sends a player event carrying playStatus and a millisecond timestamp, and also passes
     * playStatus under meta "attrs"; the instance id and ref tie the event to this component's
     * node.
     */
    private void notify(String eventname, String playstatus) {

        Map<String, Object> data = new HashMap<String, Object>(2);
        data.put("playStatus", playstatus);
        data.put("timeStamp", System.currentTimeMillis());

        Map<String, Object> meta = new HashMap<>();
        Map<String, String> values = new HashMap<>();
        values.put("playStatus", playstatus);
        meta.put("attrs", values);

        k.d().a(getInstanceId(), getRef(), eventname,
                data, meta);
    }

    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
        // Adds "appear" to the component's events after the base binding has run.
        addEvent("appear");
    }

    @Override
    public void notifyAppearStateChange(String wxEventType, String direction) {
        super.notifyAppearStateChange(wxEventType, direction);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case "src":
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setSrc(src);
                }
                // Every handled key returns true even when the value is null or can't be
                // converted, so the base class never receives these keys.
                return true;
            case "autoPlay":
                Boolean autoPlay = WXUtils.getBoolean(param, null);
                if (autoPlay != null) {
                    setAutoPlay(autoPlay);
                }
                return true;
            case "playStatus":
                String playStatus = WXUtils.getString(param, null);
                if (playStatus != null) {
                    setPlaystatus(playStatus);
                }
                return true;
            case "wcvolume":
                Integer volume = WXUtils.getInteger(param, null);
                if (volume != null) {
                    setVolume(volume);
                }
                return true;
            case "image":
                String url = WXUtils.getString(param, null);
                if (url != null) {
                    setVideoImage(url);
                }
                return true;
            case "title":
                String title = WXUtils.getString(param, null);
                if (title != null) {
                    setVideoTitle(title);
                }
                return true;
            default:
                return super.setProperty(key, param);
        }
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        // Empty sources are ignored, as are calls made before the host view exists.
        if (TextUtils.isEmpty(src)
                || getHostView() == null) {
            return;
        }
        if (!TextUtils.isEmpty(src)) {
            mPlayer.a(src,null);
        }
    }

    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean autoPlay) {
        // The flag is kept for onPrepared; when true, mPlayer.a() is also called at once.
        mAutoPlay = autoPlay;
        if (autoPlay){
            mPlayer.a();
        }
    }

    @WXComponentProp(name = "playStatus")
    public void setPlaystatus(String playStatus) {
        if (i.g()) {
            WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "setPlaystatus:" + playStatus);
        }

        // Commands are dropped while the activity requests one of the three landscape
        // orientations; any other orientation value falls through.
        Activity activity = d.a(getContext());
        if (null != activity) {
            int ori = activity.getRequestedOrientation();
            if (ori ==  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||ori == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||ori == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                return;
            }
        }

        // Unprepared without an error or stop: every command is ignored. Error or stopped: only
        // "play" is honoured. Otherwise play, pause and stop call a(), c() and d().
        if ( (!mPrepared )|| mError || mStopped ) {
            if (mError ||mStopped  ){
                if (playStatus.equals("play")) {
                    mError = false;
                    // When mPlayer.e() holds, "process" is fired with -1 before mPlayer.a() is
                    // called.
                    if (mPlayer.e()) {
                        enable_progress_bar(true);
                    }
                    mPlayer.a();
                } else {
                    //ignore
                }
            }
        } else {
            if (playStatus.equals("play")) {
                if (mPlayer.e()) {
                    enable_progress_bar(true);
                }
                mPlayer.a();

            } else if (playStatus.equals("pause")) {
                mPlayer.c();
            } else if (playStatus.equals("stop")) {
                // After a stop, only "play" gets through, because the restart branch ignores every
                // other value.
                mPlayer.d();
                mStopped = true;
            }
        }

    }

    @WXComponentProp(name = "wcvolume")
    public void setVolume(Integer volume) {
        // Stored even when negative; a negative value is never applied and also suppresses
        // re-application in onPrepared and onStart.
        m_video_volume = volume;
        if (i.g()) {
            WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "setVolume:" + m_video_volume);
        }
        if (m_video_volume >= 0) {
            // For example, 255 gives the full getMaxVolume() and 0 gives silence.
            int scaled_vol = m_video_volume * mPlayer.getMaxVolume() / 255;
            mPlayer.setVolume(scaled_vol);
        }
    }


    @WXComponentProp(name = "image")
    public void setVideoImage(String image) {
        // Image and title go straight to the controller and are not kept on this component.
        mPlayer.getController().setImage(image);
    }

    @WXComponentProp(name = "title")
    public void setVideoTitle(String title) {
        mPlayer.getController().setTitle(title);
    }




    /**
     * Both overloads wrap detail under the key "value" before firing the event.
     */
    void fire_custom_event(String event_name, String detail) {
        Map<String, Object> plat_detail = new HashMap<>(2);
        plat_detail.put("value", detail);
        fireEvent(event_name, plat_detail);
    }

    void fire_custom_event(String event_name, int detail) {
        Map<String, Object> plat_detail = new HashMap<>(2);
        plat_detail.put("value", detail);
        fireEvent(event_name, plat_detail);
    }



    /**
     * Maps the flag to a "process" event value of -1 when enabling and -10 when disabling, sent
     * only when the page listens for "process".
     */
    void enable_progress_bar(boolean enable) {
        if (i.g()) {
            WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString() + "enable_progress_bar:" + enable);
        }
        if (enable) {
            if (getEvents().contains("process")) {
                fire_custom_event("process", -1);
            }
        } else {
            if (getEvents().contains("process")) {
                fire_custom_event("process", -10);
            }
        }
    }

}
