/*
 * Lists calling-code entries as rows of English name and code, and maps between list positions and
 * first-letter sections so a side index can jump into the sorted list. The list is held by
 * reference and can be replaced with updateList, after which every row is rebound. Taps on a row
 * or either of its text views go to one listener with the bound position.
 */
package com.meltavex.passport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirotix.proto.IddData;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    /**
     * SortFragment passes its own list, so its in-place edits show here once notifyDataSetChanged
     * is called.
     */
    private List<IddData> mData;
    private LayoutInflater mInflater;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public SortAdapter(Context context, List<IddData> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The text views are looked up once per holder here, not on every bind.
        View view = mInflater.inflate(R.layout.item_sort, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tvName = view.findViewById(R.id.item_name);
        viewHolder.tvValue = view.findViewById(R.id.item_value);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The row shows getEn, not getName, so an entry renamed with a leading '#' still displays
        // its plain English name.
        holder.tvName.setText(mData.get(position).getEn());
        holder.tvValue.setText(mData.get(position).getIddcode());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        };

        // The same listener is set on the row and both text views, so a tap anywhere in the row
        // reports one position.
        holder.itemView.setOnClickListener(listener);
        holder.tvName.setOnClickListener(listener);
        holder.tvValue.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvValue;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 更新列表
     *
     * @param data
     */
    public void updateList(List<IddData> data) {
        // Passing the list already held just forces every row to rebind.
        mData = data;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * Returns the character code of the first letter, for example 65 for "A" or 35 for "#"; an
     * empty letters string makes charAt throw.
     */
    public int getSectionForPosition(int position) {
        return mData.get(position).getLetters().charAt(0);
    }

    /**
     * Linear scan for the first row whose upper-cased first letter equals section, returning -1
     * when none matches. On a list sorted as "#", "A", "A", "B", section 'B' gives 3, the first
     * row of that group.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mData.get(i).getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }
}
