/*
 * Reserves and paints a title bar above every row that starts a letter section in a RecyclerView.
 * getItemOffsets and onDraw both ask startsSection, which compares a row's letters with those of
 * the row before it in mData, so the space reserved and the bar painted follow the same test.
 * Positions index straight into the array, so it must be in section order and be swapped in
 * through updateData whenever the adapter's rows change.
 */
package com.meltavex.sortrecyclerviewlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a section title bar (the row's letter, "#" shown as "Common") above the first row of each
 * letter section.
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {
    private SortModel[] mData;
    private final int mTitleHeight;
    private final Paint mBackground = new Paint();
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TitleItemDecoration(Context context, SortModel[] data) {
        mData = data;
        // 28 dp in pixels, used both for the offset and for the bar; at a density of 2.0 it is 56
        // px.
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        mBackground.setColor(0xFFEEEEEE);
        mText.setColor(0xFF616161);
        mText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    public void updateData(SortModel[] data) {
        mData = data;
    }

    /**
     * Row 0 and any row whose letters differ from the previous row start a section; a position
     * outside the array, such as the -1 a detached view reports, gives false.
     */
    private boolean startsSection(int position) {
        return position >= 0 && position < mData.length
                && (position == 0 || !mData[position].getLetters().equals(mData[position - 1].getLetters()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, startsSection(parent.getChildAdapterPosition(view)) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsSection(position)) {
                int bottom = child.getTop();
                canvas.drawRect(parent.getPaddingLeft(), bottom - mTitleHeight, parent.getWidth() - parent.getPaddingRight(), bottom, mBackground);
                String letters = mData[position].getLetters();
                // The baseline sits one third of the bar above the child's top and is indented by
                // half the bar height; with a 56 px bar that is 18.7 px up and 28 px in.
                canvas.drawText("#".equals(letters) ? "Common" : letters, parent.getPaddingLeft() + mTitleHeight / 2f,
                        bottom - mTitleHeight / 3f, mText);
            }
        }
    }
}
