/*
 * Shows a text editor screen whose result is handed back once, through a listener kept in a static
 * field that newIntent sets before launch. A tap on the send button reports the text through
 * onSend, a tap on the blank frame reports it through onSave, and onDestroy reports a save for a
 * close that has not yet reported. The length limits arrive as intent extras: a length filter caps
 * input at the maximum, while setTip shows a warning and disables sending whenever the length
 * falls outside the range. After reporting, the listener is set to null so the same edit is not
 * reported a second time.
 */
package com.meltavex.weex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.weex.appframework.R;

public class WXInputActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String      KEY_TEXT = "text";
    private static final String      KEY_HINT_TEXT = "hint_text";
    private static final String      KEY_MIN_LENGTH = "key_min_length";
    private static final String      KEY_MAX_LENGTH = "key_max_length";

    /**
     * Shared between newIntent and the running instance, so only one listener is held at a time
     * and a later newIntent replaces it.
     */
    private static OnInputListener mInputListener = null;

    private EditText  mEditor;
    private ImageView mSendImage;
    private TextView  mTipView;
    private TextView  mTextNumView;
    /**
     * These defaults match the fallback values read from the intent in onCreate.
     */
    private int       minLength = 1;
    private int       maxLength = 500;

    public interface OnInputListener {
        void onSend(String text);
        void onSave(String text);
    }


    /**
     * Call this right before starting the activity, because it stores listener in a static field.
     * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
     */
    public static Intent newIntent(Context ct, String hint, String text, int minLength, int maxLength, OnInputListener listener) {
        mInputListener = listener;
        Intent i = new Intent(ct, WXInputActivity.class);
        i.putExtra(KEY_TEXT, text);
        i.putExtra(KEY_HINT_TEXT, hint);
        i.putExtra(KEY_MIN_LENGTH, minLength);
        i.putExtra(KEY_MAX_LENGTH, maxLength);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On every API level except Android 8.0 (O) the screen is locked to portrait.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.setContentView(R.layout.activity_input);
        mSendImage = this.findViewById(R.id.send);
        mEditor = this.findViewById(R.id.editor);
        mTipView = this.findViewById(R.id.tip_text);
        mTextNumView = this.findViewById(R.id.text_number);

        mSendImage.setOnClickListener(this);
        mEditor.setOnClickListener(this);
        this.findViewById(R.id.frame_blank).setOnClickListener(this);

        String text = "";
        String hint = null;
        Intent intent = this.getIntent();
        if (null != intent) {
            text = intent.getStringExtra(KEY_TEXT);
            hint = intent.getStringExtra(KEY_HINT_TEXT);
            minLength = intent.getIntExtra(KEY_MIN_LENGTH, 1);
            maxLength = intent.getIntExtra(KEY_MAX_LENGTH, 500);
        }

        // Keeps the range usable: a minimum of 10 with a maximum of 5 becomes a maximum of 11.
        if (maxLength < minLength) {
            maxLength = minLength + 1;
        }

        // The filter limits typed, pasted or preset text to maxLength characters, cutting off what
        // goes past it.
        InputFilter[] filters = {
            new InputFilter.LengthFilter(this.maxLength),
        };
        mEditor.setFilters(filters);

        if (!TextUtils.isEmpty(hint)) {
            mEditor.setHint(hint);
        }

        if (!TextUtils.isEmpty(text)) {
            mEditor.setText(text);
        }

        // The watcher is not attached yet, so the first tip is computed here, from the text that
        // the filter kept.
        setTip(mEditor.getText().length());

        // Once setup is done, every edit recomputes the tip from the full current text length.
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                setTip(text.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditor.requestFocus();
    }

    /**
     * Example with min 1 and max 500: length 0 shows the "less" tip and disables send, while
     * length 20 hides the tip and enables send; the counter then reads "0/500" or "20/500".
     */
    private void setTip( int length) {
        if (length < minLength) {
            setTipLess();
        } else if (length > maxLength) {
            setTipMore();
        } else {
            mTipView.setVisibility(View.GONE);
            mSendImage.setEnabled(true);
        }

        mTextNumView.setText(String.format("%d/%d", length,maxLength));
    }

    private void setTipLess() {
        String format = this.getResources().getString(R.string.appframework_tip_less);
        String text = String.format(format, minLength);
        mTipView.setText(text);
        mTipView.setVisibility(View.VISIBLE);
        mSendImage.setEnabled(false);
    }

    private void setTipMore() {
        String format = this.getResources().getString(R.string.appframework_tip_more);
        String text = String.format(format, maxLength);
        mTipView.setText(text);
        mTipView.setVisibility(View.VISIBLE);
        mSendImage.setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Turns off the transition animation when this screen leaves the foreground.
        overridePendingTransition(0,0);
    }

    /**
     * Any close that has not already reported (for example the back key) still delivers the text
     * as a save. A configuration change recreates the editor, which keeps the listener.
     */
    @Override
    protected void onDestroy() {
        String text = mEditor.getText().toString();
        if (null != mInputListener && !isChangingConfigurations()) {
            mInputListener.onSave(text);
            mInputListener = null;
        }

        // Hides the soft keyboard tied to the editor's window so it does not stay open after the
        // screen closes.
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            inputManager.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            String text = mEditor.getText().toString();
            // Setting the listener to null here keeps onDestroy from also reporting a save for the
            // same text.
            if (null != mInputListener) {
                mInputListener.onSend(text);
                mInputListener = null;
            }
            WXInputActivity.this.finish();

        } else if (v.getId() == R.id.editor) {
            mEditor.requestFocus();

        } else if (v.getId() == R.id.frame_blank) {
            // Tapping the blank area around the editor closes it and reports the text as a save,
            // not a send.
            String text = mEditor.getText().toString();
            if (null != mInputListener) {
                mInputListener.onSave(text);
                mInputListener = null;
            }
            WXInputActivity.this.finish();
        }
    }
}
