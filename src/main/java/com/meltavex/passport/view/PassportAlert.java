/*
 * Wraps an AlertDialog whose whole content is one inflated layout holding a progress view, a
 * title, a message and two buttons, with chainable setters for each part. setStyle picks the
 * visible parts from a bit mask, while setTitle, setMessage and the button setters fill a part and
 * make it visible. The layout's buttons do not call listeners directly: each forwards its click to
 * the dialog's matching built-in button, where the listener was registered. Configure first and
 * then call show(); dismiss() and getDialog() act on the same dialog.
 */
package com.meltavex.passport.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meltavex.passport.R;

public class PassportAlert {
    /**
     * The style flags are distinct powers of two, so they can be OR-ed together for setStyle.
     */
    public static final int STYLE_PROGRESS = 1;
    public static final int STYLE_MESSAGE  = 2;
    public static final int STYLE_TITLE  = 4;
    public static final int STYLE_POSITIVE_BUTTON = 8;
    public static final int STYLE_NEGATIVE_BUTTON = 16;

    private View mProgress;
    private TextView mTitle;
    private TextView mContent;
    private Button   mNegativeButton;
    private Button   mPositiveButton;
    private View     mCustomView;
    private AlertDialog mAlert;

    public PassportAlert(Context ctx, int theme) {
        // Inflated without a parent; the AlertDialog becomes its host through setView below.
        mCustomView = LayoutInflater.from(ctx).inflate(R.layout.comp_dialog_progressbar, null);
        mProgress = mCustomView.findViewById(R.id.progress);
        mTitle = mCustomView.findViewById(R.id.title);
        mContent = mCustomView.findViewById(R.id.message);
        mNegativeButton = mCustomView.findViewById(R.id.button1);
        mPositiveButton = mCustomView.findViewById(R.id.button2);

        mAlert = new AlertDialog.Builder(ctx, theme)
                .setView(mCustomView)
                .create();
    }

    /**
     * Hides all five parts first, then shows each part whose bit is set. Example: style 14 (4 + 2
     * + 8) shows the title, message and positive button, and since 14 & 1 is 0 the progress view
     * stays hidden. Because it resets visibility, calling it after setTitle or a button setter
     * hides those parts unless their bits are included.
     */
    public PassportAlert setStyle(int style) {
        mProgress.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mNegativeButton.setVisibility(View.GONE);
        mPositiveButton.setVisibility(View.GONE);

        if ((style & STYLE_PROGRESS) == STYLE_PROGRESS) {
            mProgress.setVisibility(View.VISIBLE);
        }
        if ((style & STYLE_TITLE) == STYLE_TITLE) {
            mTitle.setVisibility(View.VISIBLE);
        }
        if ((style & STYLE_MESSAGE) == STYLE_MESSAGE) {
            mContent.setVisibility(View.VISIBLE);
        }
        if ((style & STYLE_POSITIVE_BUTTON) == STYLE_POSITIVE_BUTTON) {
            mPositiveButton.setVisibility(View.VISIBLE);
        }
        if ((style & STYLE_NEGATIVE_BUTTON) == STYLE_NEGATIVE_BUTTON) {
            mNegativeButton.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public PassportAlert setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);

        return this;
    }

    public PassportAlert setMessage(String message) {
        mContent.setText(message);
        mContent.setVisibility(View.VISIBLE);

        return this;
    }

    public PassportAlert setPositiveButton(String text, final DialogInterface.OnClickListener onClickListener) {
        // Registered with empty text, so the listener is attached to the dialog's own positive
        // button while the layout button below supplies the visible label.
        mAlert.setButton(DialogInterface.BUTTON_POSITIVE, "", onClickListener);

        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the layout button triggers the built-in button, so the listener
                // receives the dialog and BUTTON_POSITIVE just as an ordinary AlertDialog button
                // click would.
                mAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        });
        return this;
    }

    public PassportAlert setNegativeButton(String text, final DialogInterface.OnClickListener onClickListener) {
        // Mirrors setPositiveButton: the layout's mNegativeButton forwards clicks to the dialog's own
        // negative button.
        mAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "", onClickListener);

        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        });
        return this;
    }

    public void show() {
        mAlert.show();
    }

    public PassportAlert setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mAlert.setOnCancelListener(listener);
        return this;
    }

    public DialogInterface getDialog() {
        return mAlert;
    }

    public void dismiss() {
        mAlert.dismiss();
    }
}
