/*
 * Drives a video control bar made of a play/pause button, a full-screen toggle, a seek bar and
 * time labels, all bound to a MediaPlayerControl. show() makes the bar visible, starts
 * mShowProgress, which refreshes the bar and labels through setProgress once per playback second,
 * and posts mFadeOut to hide the bar after a timeout. The seek bar callbacks set mDragging, which
 * pauses that refresh loop while onProgressChanged moves the player directly. The full-screen
 * button only reports the wanted state to an IVideoControllerListener and swaps its icon. The bar
 * appears only after setAnchorView, and most paths expect setMediaPlayer to have been called
 * first.
 */
package org.apache.weex.ui.view.shine;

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

import java.util.Formatter;
import java.util.Locale;

import org.apache.weex.R;
import org.apache.weex.utils.shine.DisplayUtil;

/**
 * Shows and hides itself by setting its own visibility and is its own click and seek-bar listener,
 * so onClick and the three SeekBar callbacks below are the entry points for user input.
 */
public class VideoMediaController extends MediaController implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Set through setMediaPlayer. updatePausePlay, doPauseResume and the seek callbacks use it
     * without a null check, so it must be set before the bar is shown or touched.
     */
    private MediaController.MediaPlayerControl mPlayer;
    private final Context mContext;
    private ImageView img_videoShape;
    /**
     * Serves only as a gate: show does not make the bar visible and hide does nothing until this
     * is non-null. The controller is never attached to this view.
     */
    private View mAnchor;
    private SeekBar mProgress;
    private TextView tv_duration;
    private TextView tv_currentDuration;
    private TextView tv_line;
    private View pop_view;
    private ImageButton mPauseButton;
    private ImageView img_fullScreentPlay;//全屏播放
    private LinearLayout layout;
    private static final int sDefaultTimeout = 3000;// 播放控制条默认显示3000毫秒
    private boolean mShowing;// 是否在显示
    private boolean mDragging;// 是否在拖动播放控制条上的seekbar
    private boolean mFromXml;
    /**
     * Receives the full-screen state requested from the full-screen button. When it is null, that
     * button changes neither the listener nor its own icon.
     */
    private IVideoControllerListener mVideoControllerListener;

    public interface IVideoControllerListener {
        void onFullScreen(boolean isFullScreen);
    }

    public void setVideoControllerListener(IVideoControllerListener videoControllerListener) {
        this.mVideoControllerListener = videoControllerListener;
    }

    /**
     * This is the only constructor whose child views get bound, because onFinishInflate runs only
     * when the view is inflated from XML. The other constructors leave every child view field
     * null.
     */
    public VideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mFromXml = true;
        initView(mContext);
    }

    public VideoMediaController(Context context, boolean useFastForward) {
        super(context);
        mContext = context;
        initView(mContext);
    }

    public VideoMediaController(Context context) {
        this(context, true);
        initView(mContext);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        pop_view = findViewById(R.id.pop_view);
        img_videoShape = findViewById(R.id.img_videoShape);
        layout = findViewById(R.id.layout);// 播放控制面板
        mPauseButton = findViewById(R.id.img_play_pause);// 播放/暂停按钮
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(this);
        }

        img_fullScreentPlay = findViewById(R.id.img_fullScreentPlay);
        img_fullScreentPlay.setOnClickListener(this);

        tv_duration = findViewById(R.id.tv_duration);
        tv_currentDuration = findViewById(R.id.tv_currentDuration);
        tv_line = findViewById(R.id.tv_line);

        mProgress = findViewById(R.id.seekbar);
        mProgress.setOnSeekBarChangeListener(this);

        this.setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    /**
     * Detaches the view from any parent, starts it hidden, and creates the Formatter that writes
     * into mFormatBuilder, which stringForTime reuses on every call.
     */
    private void initView(Context context) {
        ViewGroup parent = (ViewGroup) (getParent());
        if (parent != null) {
            parent.removeView(this);
        }
        this.setVisibility(GONE);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        // Refreshes the button icon right away so it matches whether the new player is already
        // playing.
        this.mPlayer = player;
        updatePausePlay();
    }

    @Override
    public void setAnchorView(View view) {
        this.mAnchor = view;
    }

    @Override
    public void show() {// 显示播放控制条
        show(sDefaultTimeout);
    }

    /**
     * 播放器不支持前后拖动时禁用进度条
     */
    private void disableUnsupportedButtons() {
        // IncompatibleClassChangeError is caught and ignored, so a player whose class lacks the
        // canSeek methods leaves the bar enabled. The bar is disabled only when seeking is
        // unsupported in both directions.
        try {
            if (mProgress != null && !mPlayer.canSeekBackward() && !mPlayer.canSeekForward()) {
                mProgress.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {

        }
    }

    /**
     * 显示播放控制条
     *
     * @param timeout 自动隐藏前的毫秒数，0 表示不自动隐藏
     */
    @Override
    public void show(int timeout) {
        // The one-time setup (progress, focus, seek support, visibility) runs only on the
        // hidden-to-shown transition. Repeated calls only refresh the icon, restart the progress
        // loop and reset the fade timer. For example, two show(3000) calls one second apart hide
        // the bar three seconds after the second call.
        if (!mShowing && mAnchor != null) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();
            setVisibility(VISIBLE);
            mShowing = true;
        }
        updatePausePlay();
        post(mShowProgress);
        if (timeout != 0) {
            // Removing the pending fade-out first leaves a single fade-out in the queue, so the
            // most recent timeout decides when the bar hides. A timeout of 0 keeps any earlier
            // fade-out.
            removeCallbacks(mFadeOut);
            postDelayed(mFadeOut, timeout);// 隐藏播放控制条任务
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void hide() {
        // Mirrors show: without an anchor the bar never became visible, so there is nothing to
        // hide.
        if (mAnchor == null) {
            return;
        }
        if (mShowing) {
            try {
                // Stopping mShowProgress here ends the once-per-second refresh while the bar is
                // hidden. show posts it again.
                removeCallbacks(mShowProgress);
                this.setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }

    /**
     * Truncates to whole seconds and adds an hour field only when there is at least one hour. For
     * example, 65000 ms gives 01:05 and 3725000 ms gives 1:02:05.
     */
    private String stringForTime(int timeMs) {// 时间格式化
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to mFormatBuilder, so the builder is emptied first or each result
        // would contain the earlier ones.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns the player position in milliseconds, which mShowProgress uses to schedule its next
     * run. It returns 0 and changes nothing while there is no player or while the user is
     * dragging, so a drag is not overwritten.
     */
    private int setProgress() {// 更新播放进度条
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            // A duration of 0 or less skips the main bar and avoids a division by zero. The buffer
            // percentage and the labels are still refreshed.
            if (duration > 0) {
                // Maps the position onto a 0 to 1000 scale in long arithmetic. In int arithmetic,
                // 1000 × position would overflow once the position passed about 2,147,483 ms.
                // Example: position 30000 of duration 120000 gives 250.
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Puts the buffer percentage on the same 0 to 1000 scale, so 40 percent becomes 400.
            mProgress.setSecondaryProgress(percent * 10);
        }
        // A controller built in code has no time labels.
        if (tv_duration != null) {
            tv_duration.setText(stringForTime(duration));
            // tv_line and tv_currentDuration are used without their own null checks, so they are
            // expected to be present whenever tv_duration is.
            tv_line.setVisibility(View.VISIBLE);
            tv_currentDuration.setText(stringForTime(position));
        }

        return position;
    }

    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mShowing) {

                    hide();
                }
            }
            return false;
        }
    };

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Any trackball event shows the bar for the default time. Returning false leaves the event
        // unconsumed.
        show(sDefaultTimeout);
        return false;
    }

    /**
     * Reschedules itself to run just after the next whole playback second. For example, at
     * position 12300 it waits 700 ms. It stops when the user is dragging, when the bar is hidden
     * or when playback is paused. show and onStopTrackingTouch start it again.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer.isPlaying()) {// 进度条更新频率
                postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }

    };


    /**
     * Shows the pause icon while playing and the play icon otherwise, so the button always shows
     * the action that a tap will perform.
     */
    private void updatePausePlay() {// 更新播放/暂停按钮图片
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
        // disableUnsupportedButtons runs after the bar is enabled, so setEnabled(true) still
        // leaves the bar disabled for a player that cannot seek in either direction.
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }

        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports the platform MediaController class name to accessibility services.
        return MediaController.class.getName();
    }

    @Override
    public void onClick(View v) {
        // A play/pause tap toggles playback and then restarts the default three-second display.
        int id = v.getId();
        if (id == R.id.img_play_pause) {
            doPauseResume();
            show(sDefaultTimeout);

        } else if (id == R.id.img_fullScreentPlay) {
            // The requested state is the opposite of the current one, as judged from the
            // Activity's requested landscape orientation. mContext must be an Activity or the cast
            // throws.
            boolean isFullScreen = !DisplayUtil.isFullScreen((Activity) mContext);
            if (mVideoControllerListener != null) {
                mVideoControllerListener.onFullScreen(isFullScreen);
                int res = isFullScreen ? R.drawable.weex_video_control_windowscreen : R.drawable.weex_video_control_fullscreen;
                img_fullScreentPlay.setImageResource(res);
            }

        }
    }

    /**
     * A shared buffer and formatter used by stringForTime. Both are created in initView.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
        // setProgress moves the bar programmatically, which also fires this callback with fromuser
        // set to false. Returning early here stops those updates from seeking the player to where
        // it already is.
        if (!fromuser) {
            return;
        }
        // Reverses the 0 to 1000 mapping used by setProgress. For example, progress 250 on a
        // 120000 ms video seeks to 30000 ms. It seeks on every move, not only on release.
        long newposition = ((long) mPlayer.getDuration() * progress) / 1000L;
        mPlayer.seekTo((int) newposition);
        // The label is set here because setProgress returns early while mDragging is true.
        tv_currentDuration.setText(stringForTime((int) newposition));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch on the bar so that the touch does not reach the views behind it.
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // show runs before mDragging is set, so its setProgress still refreshes the bar. The
        // one-hour timeout keeps the bar up for the whole drag. The removal comes after show
        // because show has just posted mShowProgress.
        show(3600000);// 设置一个小时
        mDragging = true;
        removeCallbacks(mShowProgress);// 拖动期间停止更新进度条
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Cleared first because setProgress and mShowProgress both do nothing while mDragging is
        // true.
        mDragging = false;

        setProgress();
        updatePausePlay();

        show(sDefaultTimeout);

        post(mShowProgress);// 恢复更新进度条
    }

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final OnClickListener mRewListener = new OnClickListener() {
        public void onClick(View v) {
            int pos = mPlayer.getCurrentPosition();
            pos -= 5000; // milliseconds
            mPlayer.seekTo(pos);
            setProgress();

            show(sDefaultTimeout);
        }
    };

    private final OnClickListener mFfwdListener = new OnClickListener() {
        public void onClick(View v) {
            int pos = mPlayer.getCurrentPosition();
            pos += 15000; // milliseconds
            mPlayer.seekTo(pos);
            setProgress();
            show(sDefaultTimeout);
        }
    };
}
