/*
 * Splits its height evenly among the 27 index letters and maps a touch to one of them.
 * onTouchEvent updates mChosen and calls the listener only when the touched index changes, then
 * invalidates so onDraw repaints that letter in the highlight colour. Lifting or cancelling the
 * touch clears the choice without a callback.
 */
package com.meltavex.sortrecyclerviewlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index at the side of a sorted list: "#" and A to Z. Touching or sliding over a letter
 * reports it, and the touched letter is drawn highlighted.
 */
public class WaveSideBar extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    private OnTouchLetterChangeListener mListener;
    /**
     * -1 means no letter is chosen; otherwise it is an index into LETTERS.
     */
    private int mChosen = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a 540 px height each slot is 20 px, the text is 14 px and "#" sits on a baseline at
        // y = 16.
        float step = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(step * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChosen ? 0xFF1976D2 : 0xFF757575);
            canvas.drawText(LETTERS[i], getWidth() / 2f, step * (i + 0.8f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. y = 105 on 540 px gives 5.25, so index 5, "E". The cast truncates toward zero, so a
        // point less than one slot above the top still gives 0, while points past the bottom give
        // 27 or more and are ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChosen = -1;
        } else if (index >= 0 && index < LETTERS.length && index != mChosen) {
            mChosen = index;
            if (mListener != null) {
                mListener.onLetterChange(LETTERS[index]);
            }
        }
        invalidate();
        return true;
    }
}
