/*
 * Shows balance records as rows of title, date and amount in a RecyclerView, and reports row taps
 * by position to one optional listener. The list comes from the constructor and can be replaced by
 * refreshData, which redraws everything. Each bind reads the bean at the holder's layout position.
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
import com.misanix.xiamen.findcouponsnet.bean.MoneyItemBean;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;

import java.util.ArrayList;

/**
 * Balance log rows: what the record is, its date and its amount. A tap reports the position.
 */
public class MoneyDetailAdapter extends RecyclerView.Adapter<MoneyDetailAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MoneyItemBean> dataList;
    private OnItemClickListener mListener;

    public MoneyDetailAdapter(Context context, ArrayList<MoneyItemBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void refreshData(ArrayList<MoneyItemBean> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_money_detail, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        // Read through the holder rather than the bind argument; at bind time both name the same
        // row.
        final MoneyItemBean bean = dataList.get(holder.getLayoutPosition());
        holder.itemTitle.setText(bean.getTitle());
        // TimeUtil turns the creation time into the date that is shown.
        holder.itemDate.setText(TimeUtil.getDateInYD(bean.getCreationTime()));
        // The amount is shown as the server formats it, like the balance summary above the list.
        holder.itemMoney.setText(bean.getMoney() + "元");
        // Unlike the bean, the position is read again on each tap, so it stays correct if rows
        // above have been inserted or removed since the bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Only the position is reported, so the listener must look up the record
                    // itself.
                    mListener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTitle;
        private TextView itemDate;
        private TextView itemMoney;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemDate = itemView.findViewById(R.id.item_date);
            itemMoney = itemView.findViewById(R.id.item_money);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
