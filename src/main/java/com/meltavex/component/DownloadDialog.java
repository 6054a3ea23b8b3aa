package com.meltavex.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solrimex.shine.R;

/**
 * A dialog with one button that saves the image; the caller decides what the button does.
 */
public class DownloadDialog extends Dialog {
    private final Button mButton;

    public DownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mButton = new Button(context);
        mButton.setText(R.string.download_image);
        setContentView(mButton);
    }

    public void setClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }
}
