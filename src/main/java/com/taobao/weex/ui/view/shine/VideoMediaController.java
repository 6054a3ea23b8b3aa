/*
 * Implements a media controller overlay with a play or pause button, a fullscreen toggle, a seek
 * bar and time labels, all driven through a MediaPlayerControl. Child views are looked up in
 * onFinishInflate, so an instance built in code keeps them null, and the null-guarded paths skip
 * them. show makes the overlay visible, posts mShowProgress, which reschedules itself each second
 * while playing, and schedules mFadeOut to hide it after a timeout. Seek bar drags set mDragging,
 * which pauses refreshes until the drag ends, and a fullscreen click reports the toggled state to
 * IVideoControllerListener.
 */
package com.taobao.weex.ui.view.shine;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.taobao.weex.R;
import com.taobao.weex.utils.shine.DisplayUtil;

import java.util.Formatter;
import java.util.Locale;

public class VideoMediaController extends MediaController implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    /**
     * Set through setMediaPlayer; setProgress checks it for null, but the click, drag and refresh
     * paths assume it is set.
     */
    private MediaController.MediaPlayerControl mPlayer;
    private final Context mContext;
    /**
     * Only stored; show skips making the overlay visible and hide returns early while it is null.
     */
    private View mAnchor;

    private View pop_view;
    private ImageView img_videoShape;
    private LinearLayout layout;
    private ImageButton mPauseButton;
    private ImageView img_fullScreentPlay;
    private TextView tv_duration;
    private TextView tv_currentDuration;
    private TextView tv_line;
    private SeekBar mProgress;

    private boolean mShowing;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, setProgress returns 0
     * without touching the views and mShowProgress stops rescheduling.
     */
    private boolean mDragging;
    private boolean mFromXml;
    /**
     * Milliseconds the overlay stays visible after each interaction.
     */
    private static final int sDefaultTimeout = 3000;

    /**
     * Shared by stringForTime, which clears the builder before each format so results never pile
     * up.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;

    private IVideoControllerListener mVideoControllerListener;
    public void setVideoControllerListener(IVideoControllerListener listener) {
        this.mVideoControllerListener = listener;
    }

    public interface IVideoControllerListener {
        /**
         * Receives the state being requested, where true means switch to fullscreen.
         */
        void onFullScreen(boolean isFullScreen);
    }

    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returns false, so the touch still reaches other handlers after the overlay is
            // hidden.
            if (event.getAction() == MotionEvent.ACTION_DOWN && mShowing) {
                hide();
            }
            return false;
        }
    };

    private final View.OnClickListener mRewListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Jumps 5000 ms back, refreshes the bar and restarts the hide timer; the forward
            // listener below does the same with +15000 ms.
            int pos = mPlayer.getCurrentPosition() - 5000;
            mPlayer.seekTo(pos);
            setProgress();
            show(sDefaultTimeout);
        }
    };

    private final View.OnClickListener mFfwdListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            int pos = mPlayer.getCurrentPosition() + 15000;
            mPlayer.seekTo(pos);
            setProgress();
            show(sDefaultTimeout);
        }
    };

    public VideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Only the XML constructor marks mFromXml.
        mFromXml = true;
        initView(context);
    }

    public VideoMediaController(Context context, boolean useFastForward) {
        super(context);
        mContext = context;
        initView(context);
    }

    public VideoMediaController(Context context) {
        this(context, true);
        initView(context);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        pop_view = findViewById(R.id.pop_view);
        img_videoShape= findViewById(R.id.img_videoShape);
        layout= findViewById(R.id.layout);
        mPauseButton = (ImageButton)findViewById(R.id.img_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(this);
        }

        img_fullScreentPlay = (ImageView)(findViewById(R.id.img_fullScreentPlay));
        img_fullScreentPlay.setOnClickListener(this);

        tv_duration = (TextView)(findViewById(R.id.tv_duration));
        tv_currentDuration = (TextView)(findViewById(R.id.tv_currentDuration));
        tv_line= (TextView) findViewById(R.id.tv_line);

        mProgress = (SeekBar) findViewById(R.id.seekbar);
        mProgress.setOnSeekBarChangeListener(this);
        // Semi-transparent black background (alpha 0x66).
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    private void initView(Context context) {
        // Detaches from any current parent and starts hidden, so the overlay appears only through
        // show.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) this, View.GONE);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    @Override
    public void setAnchorView(View view) {
        mAnchor = view;
    }

    @Override
    public void show() {
        show(sDefaultTimeout);
    }

    private void disableUnsupportedButtons() {
        try {
            // The bar is disabled only when seeking works in neither direction.
            if (mProgress != null && !mPlayer.canSeekBackward() && !mPlayer.canSeekForward()) {
                mProgress.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't disable
            // the buttons.
        }
    }

    @Override
    public void show(int timeout) {
        // Visibility, the focus request and the button checks happen only on the hidden-to-shown
        // transition; the icon refresh and progress post below run on every call.
        if (!mShowing && mAnchor != null) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();

            setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) this, View.VISIBLE);
            mShowing = true;
        }
        updatePausePlay();
        post(mShowProgress);
        // A timeout of 0 leaves the overlay up with no hide scheduled; otherwise any earlier
        // pending hide is replaced.
        if (timeout != 0) {
            removeCallbacks(mFadeOut);
            postDelayed(mFadeOut, timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void hide() {
        if (mAnchor == null) {
            return;
        }
        if (mShowing) {
            try {
                // Stopping the refresh runnable before hiding keeps it from posting itself again
                // while the overlay is gone.
                removeCallbacks(mShowProgress);
                setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) this, View.GONE);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            // Cleared even if an IllegalArgumentException was caught, so a later show can run
            // again.
            mShowing = false;
        }
    }

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer.isPlaying()) {
                // Aligns the next refresh to the next whole second, e.g. pos 2300 waits 1000 - 300
                // = 700 ms.
                postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };

    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            // Progress is in thousandths of the duration, e.g. position 30000 of 120000 gives 1000
            // * 30000 / 120000 = 250; a zero duration leaves the bar unchanged.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int)pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percent is scaled to the same thousandths, e.g. 40 becomes 400.
            mProgress.setSecondaryProgress(percent * 10);
        }

        // A controller built in code has no time labels.
        if (tv_duration != null) {
            tv_duration.setText(stringForTime(duration));
            tv_line.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility((View) tv_line, VISIBLE);
            tv_currentDuration.setText(stringForTime(position));
        }

        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so it doesn't reach the views under the overlay.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball movement re-shows the overlay but is not consumed.
        show(sDefaultTimeout);
        return false;
    }

    /**
     * The icon follows isPlaying(): the pause drawable while playing, the play drawable otherwise.
     */
    private void updatePausePlay() {
        if (mPauseButton == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.weex_video_control_pause);
        } else {
            mPauseButton.setImageResource(R.drawable.weex_video_control_play);
        }
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }


    @Override
    public void setEnabled(boolean enabled) {
        // disableUnsupportedButtons runs afterwards, so an unseekable player keeps the bar
        // disabled even when enabled is true.
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return MediaController.class.getName();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        if (id == R.id.img_play_pause) {
            doPauseResume();
            show(sDefaultTimeout);
        } else if (id == R.id.img_fullScreentPlay) {
            // mContext is cast to Activity, so this click needs an Activity context; the requested
            // state is the opposite of the current one.
            boolean isFullScreen = !DisplayUtil.isFullScreen((Activity) mContext);
            if (mVideoControllerListener != null) {
                mVideoControllerListener.onFullScreen(isFullScreen);
                // The icon changes only when a listener is set, so with no listener the click has
                // no visible effect.
                int imageRes = isFullScreen ? R.drawable.weex_video_control_windowscreen : R.drawable.weex_video_control_fullscreen;
                img_fullScreentPlay.setImageResource(imageRes);
            }
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so the bar updates made by setProgress don't feed back into
        // seekTo.
        if (!fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        long duration = mPlayer.getDuration();
        // Inverse of setProgress, e.g. progress 250 with duration 120000 seeks to 30000 ms; this
        // seeks continuously during a drag.
        long newposition = (duration * progress) / 1000L;
        mPlayer.seekTo((int) newposition);
        tv_currentDuration.setText(stringForTime((int) newposition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // One hour, which keeps the overlay visible for the length of a drag.
        show(3600000);

        mDragging = true;

        // By removing these pending progress messages we make sure
        // that a) we won't update the progress while the user adjusts
        // the seekbar and b) once the user is done dragging the thumb
        // we will post one of these messages to the queue again and
        // this ensures that there will be exactly one message queued up.
        removeCallbacks(mShowProgress);
    }

    @Override
    @Instrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        VdsAgent.onStopTrackingTouch(this, seekBar);
        mDragging = false;
        setProgress();
        updatePausePlay();
        show(sDefaultTimeout);

        // Ensure that progress is properly updated in the future,
        // the call to show() does not guarantee this because it is a
        // no-op if we are already showing.
        post(mShowProgress);
    }


    /**
     * Whole seconds only, e.g. 3725000 ms gives "1:02:05" and 65000 ms gives "01:05"; the hours
     * field appears only when nonzero.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


}
