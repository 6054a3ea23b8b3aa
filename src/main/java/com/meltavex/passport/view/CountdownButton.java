/*
 * A button that disables itself and counts down once per second on the main thread, showing a
 * formatted countdown label, then re-enables and restores the label it had when constructed;
 * stopCountdown ends the countdown early and restores the same label.
 */
package com.meltavex.passport.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CountdownButton extends AppCompatButton {
    private Handler mHandler;
    private int mCount;
    private String mCountdownText;
    private String mOldText;

    public CountdownButton(Context context) {
        super(context);
        init();
    }

    public CountdownButton(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public CountdownButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    private void init() {
        mHandler = new Handler(Looper.getMainLooper());
        mCount = 0;
        mOldText = this.getText().toString();
    }

    /**
     * Ignored while disabled, so a running countdown cannot be restarted. Example:
     * startCountdown(3, "%ds") shows "2s" at once, "1s" a second later, and the old text after the
     * next second.
     */
    public void startCountdown(int count, String text) {
        if (!isEnabled())
            return;

        mCount = count;
        mCountdownText = text;
        this.setEnabled(false);

        mHandler.post(mRunnable);
    }

    public void stopCountdown() {
        mHandler.removeCallbacks(mRunnable);
        this.setEnabled(true);
        this.setText(mOldText);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mCount--;

            if (mCount == 0) {
                setEnabled(true);
                setText(mOldText);
            }
            else {
                // mCountdownText is a format string that receives the remaining count as its
                // single integer argument.
                setText(String.format(mCountdownText, mCount));
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };
}
