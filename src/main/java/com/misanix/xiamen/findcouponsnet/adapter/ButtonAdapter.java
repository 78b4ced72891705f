/*
 * Shows category beans as icon-and-name buttons in a RecyclerView and reports taps to one optional
 * listener. The adapter starts with no list and shows nothing until refreshData hands it one. Each
 * bind then reads the bean at the holder's layout position and attaches a new click listener to
 * the row.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.CategoryBean;

import java.util.ArrayList;

/**
 * Category buttons: icon above name. A tap reports the position and the bean.
 */
public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ViewHolder> {
    private Context context;
    /**
     * Null until the first refreshData call, and getItemCount treats that as zero items.
     */
    private ArrayList<CategoryBean> dataList;
    private OnButtonClickListener mListener;

    public ButtonAdapter(Context context) {
        this.context = context;
    }

    public void setAdapterClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The list is held by reference; null gives zero items.
     */
    public void refreshData(ArrayList<CategoryBean> beans) {
        dataList = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_button, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        // The position and bean are fixed at bind time, so a tap reports the values from this
        // row's last bind.
        final int position = holder.getLayoutPosition();
        final CategoryBean bean = dataList.get(position);
        // An icon id of 0 leaves the image empty.
        holder.itemImage.setImageResource(bean.getImageId());
        holder.itemName.setText(bean.getName());
        // Each bind replaces the row's listener, so a recycled row never reports the bean it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap, so taps that come before setAdapterClickListener are
                // ignored.
                if (mListener != null) {
                    mListener.onButtonItemClick(position, bean);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImage;
        private TextView itemName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_image);
            itemName = itemView.findViewById(R.id.item_name);
        }
    }

    public interface OnButtonClickListener {
        void onButtonItemClick(int position, CategoryBean categoryBean);
    }
}
