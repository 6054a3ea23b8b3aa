/*
 * Stand-in for the customised NiceVideoPlayer: the controls over the video, a cover image, a title,
 * a play/pause button and a full-screen button.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.apache.weex.R;

public class NiceVideoPlayerController extends FrameLayout {
    private final ImageView mCover;
    private final TextView mTitle;
    private final ImageView mPlayPause;
    private final ImageView mFullScreen;
    private NiceVideoPlayer mPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setPadding(16, 16, 16, 16);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mPlayPause = new ImageView(context);
        mPlayPause.setImageResource(R.drawable.weex_video_control_play);
        mPlayPause.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
        });
        addView(mPlayPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFullScreen = new ImageView(context);
        mFullScreen.setImageResource(R.drawable.weex_video_control_fullscreen);
        mFullScreen.setOnClickListener(v -> {
            if (mPlayer.isFullScreen()) {
                mPlayer.exitFullScreen();
            } else {
                mPlayer.enterFullScreen();
            }
        });
        addView(mFullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        mPlayer = player;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** The cover shown until the video plays. */
    public void setImage(String url) {
        Glide.with(getContext().getApplicationContext()).load(url).into(mCover);
    }

    void onPlayStateChanged(boolean playing) {
        mPlayPause.setImageResource(playing ? R.drawable.weex_video_control_pause : R.drawable.weex_video_control_play);
        mCover.setVisibility(playing ? GONE : mCover.getVisibility());
    }

    void onScreenModeChanged(boolean fullScreen) {
        mFullScreen.setImageResource(fullScreen ? R.drawable.weex_video_control_windowscreen : R.drawable.weex_video_control_fullscreen);
    }
}
