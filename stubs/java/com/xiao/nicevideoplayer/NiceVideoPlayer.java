/*
 * Stand-in for the customised NiceVideoPlayer (not served here): a video view over Android's
 * MediaPlayer. start() prepares an idle (or failed) player and plays once it is prepared, or
 * resumes a paused or finished one; the prepared, completion and error listeners and the play
 * status listener hear what happens. The controller's full-screen button moves the player into the
 * activity's content in landscape and back.
 */
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NiceVideoPlayer extends FrameLayout implements IMediaPlayer, SurfaceHolder.Callback {
    public interface VideoPlayListener {
        void onStart();

        void onPause();

        void onStop();

        void onFullScreen();

        void onTinyScreen();

        void onNormalScreen();
    }

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private final AudioManager mAudioManager;
    private final SurfaceView mSurface;
    private MediaPlayer mMediaPlayer;
    private NiceVideoPlayerController mController;
    private String mUrl;
    private Map<String, String> mHeaders;
    private int mPlayerType;
    private int mState = STATE_IDLE;
    private boolean mFullScreen;
    private ViewGroup mNormalParent;
    private ViewGroup.LayoutParams mNormalParams;

    private OnErrorListener mErrorCallback;
    private OnPreparedListener mPrepareCallback;
    private OnCompletionListener mCompletionCallback;
    private VideoPlayListener mPlayStatusCallback;

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSurface = new SurfaceView(context);
        mSurface.getHolder().addCallback(this);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The type is only stored: open() always builds Android's MediaPlayer, unlike NiceVideoPlayer,
     * which uses the type to choose between the ijk player and Android's.
     */
    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        controller.setNiceVideoPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public NiceVideoPlayerController getController() {
        return mController;
    }

    public void setErrorCallback(OnErrorListener callback) {
        mErrorCallback = callback;
    }

    public void setPrepareCallback(OnPreparedListener callback) {
        mPrepareCallback = callback;
    }

    public void setCompletionCallback(OnCompletionListener callback) {
        mCompletionCallback = callback;
    }

    public void setPlayStatusCallback(VideoPlayListener callback) {
        mPlayStatusCallback = callback;
    }

    /** A new source; whatever played before is released. */
    public void setUp(String url, Map<String, String> headers) {
        release();
        mUrl = url;
        mHeaders = headers;
    }

    public boolean isIdle() {
        return mState == STATE_IDLE;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return mState == STATE_PAUSED;
    }

    public void start() {
        if ((mState == STATE_IDLE || mState == STATE_ERROR) && mUrl != null) {
            open();
        } else if (mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            play();
        }
    }

    private void open() {
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> {
            if (mPrepareCallback != null) {
                mPrepareCallback.onPrepared(this);
            }
            play();
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            mState = STATE_COMPLETED;
            mController.onPlayStateChanged(false);
            if (mCompletionCallback != null) {
                mCompletionCallback.onCompletion(this);
            }
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> failed(what, extra));
        mState = STATE_PREPARING;
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mHeaders);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            failed(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void play() {
        if (mState == STATE_PLAYING) {
            return;
        }
        mMediaPlayer.start();
        mState = STATE_PLAYING;
        mController.onPlayStateChanged(true);
        if (mPlayStatusCallback != null) {
            mPlayStatusCallback.onStart();
        }
    }

    private boolean failed(int what, int extra) {
        mState = STATE_ERROR;
        mController.onPlayStateChanged(false);
        return mErrorCallback != null && mErrorCallback.onError(this, what, extra);
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mState = STATE_PAUSED;
            mController.onPlayStateChanged(false);
            if (mPlayStatusCallback != null) {
                mPlayStatusCallback.onPause();
            }
        }
    }

    public void stopPlayback() {
        release();
        mController.onPlayStateChanged(false);
        if (mPlayStatusCallback != null) {
            mPlayStatusCallback.onStop();
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState = STATE_IDLE;
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /** This player has no tiny-window mode. */
    public boolean isTinyWindow() {
        return false;
    }

    /** Full screen: the player fills the activity's content, in landscape. */
    public void enterFullScreen() {
        Activity activity = NiceUtil.scanForActivity(getContext());
        if (mFullScreen || activity == null) {
            return;
        }
        mNormalParent = (ViewGroup) getParent();
        mNormalParams = getLayoutParams();
        if (mNormalParent != null) {
            mNormalParent.removeView(this);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mFullScreen = true;
        mController.onScreenModeChanged(true);
        if (mPlayStatusCallback != null) {
            mPlayStatusCallback.onFullScreen();
        }
    }

    public void exitFullScreen() {
        Activity activity = NiceUtil.scanForActivity(getContext());
        if (!mFullScreen || activity == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (mNormalParent != null) {
            mNormalParent.addView(this, mNormalParams);
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFullScreen = false;
        mController.onScreenModeChanged(false);
        if (mPlayStatusCallback != null) {
            mPlayStatusCallback.onNormalScreen();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
