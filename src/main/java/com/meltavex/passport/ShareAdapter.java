/*
 * Binds an array of ShareType entries to button cells in a grid, drawing each entry's icon above
 * its title. Each bound button carries its ShareType as the view tag, and a tap passes the button
 * and position to the one registered listener, which can read the type back from the tag.
 */
package com.meltavex.passport;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotix.api.ShareType;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Held by reference; its length is the item count.
     */
    private ShareType[] mShareTypes;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ShareAdapter(Context context, ShareType[] shareTypes){
        this.mContext = context;
        this.mShareTypes = shareTypes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root view of comp_share_view must be a Button, because onBindViewHolder casts
        // itemView to Button.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_share_view, parent, false);
        return new ShareViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, final int position) {
        ShareType shareType = mShareTypes[position];
        Button btn = (Button)holder.itemView;
        Drawable drawable = ContextCompat.getDrawable(mContext, shareType.getIconResId());
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable gets its
        // minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn.setCompoundDrawables(null, drawable, null, null);
        btn.setText(mContext.getString(shareType.getTitleResId()));

        // The tag is how ShareActivity.onItemClick recovers the entry.
        btn.setTag(shareType);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing; position is the value captured at bind
                // time.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShareTypes.length;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {

        public ShareViewHolder(View itemView) {
            super(itemView);
        }
    }
}
