/*
 * Shows hot search keywords in a RecyclerView, optionally after one caller-supplied head view at
 * position 0. While a head view is set, the item count, the view type and the data index all shift
 * by one. The head view is wrapped as it is and never bound. Keyword rows are inflated and get a
 * click listener that reports the keyword's index in the data list.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;

import java.util.ArrayList;

/**
 * Hot search keywords after an optional head view. Taps report the keyword's index in the data
 * list and the keyword.
 */
public class ReSouAdapter extends RecyclerView.Adapter<ReSouAdapter.ViewHolder> {
    /**
     * The type ids only need to differ: 1 marks the head view and 0 marks a keyword row.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;
    private Context context;
    private View mHeadView;
    private ArrayList<String> dataList;
    private OnReSouItemClickListener mListener;

    public ReSouAdapter(Context context) {
        this.context = context;
    }

    public void setAdapterClickListener(OnReSouItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Announces one inserted row at position 0, which matches the extra row counted in
     * getItemCount.
     */
    public void setHeadView(View headView) {
        mHeadView = headView;
        notifyItemInserted(0);
    }

    public void refreshData(ArrayList<String> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, five keywords plus a head view give six rows.
        return (dataList != null ? dataList.size() : 0) + (mHeadView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return mHeadView != null && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The supplied view is used directly. Its itemName lookup can be null, but
            // onBindViewHolder never touches it for this type.
            return new ViewHolder(mHeadView);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_re_sou, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // The head view takes layout position 0, so data indices are shifted by one.
        final int pos = mHeadView != null ? holder.getLayoutPosition() - 1 : holder.getLayoutPosition();
        // For example, with a head view set, layout position 3 reads data index 2.
        final String name = dataList.get(pos);
        holder.itemName.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReSouItemClick(pos, name);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
        }
    }

    public interface OnReSouItemClickListener {
        void onReSouItemClick(int position, String name);
    }
}
