/*
 * Shows recommended goods beans in a RecyclerView, optionally after one caller-supplied head view
 * at position 0. While the head view is set, getItemCount, getItemViewType and onBindViewHolder
 * all shift by one. When the layout manager is a grid, onAttachedToRecyclerView makes the head
 * view take a full row. Goods rows are bound from the bean at the matching data index and report
 * taps with that bean. The head view is wrapped as it is and never bound.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;

import java.util.ArrayList;

/**
 * Recommended goods after an optional head view; in a grid the head view spans the full row. A
 * tap on a goods cell reports its bean.
 */
public class SouQuanAdapter extends RecyclerView.Adapter<SouQuanAdapter.ViewHolder> {
    /**
     * 1 marks the head view and 0 marks a goods cell. Both getSpanSize and onBindViewHolder test
     * for the header type.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;
    private Context context;
    private View mHeadView;
    private ArrayList<MainDataBean> dataList;
    private OnAdapterClickListener mListener;

    public SouQuanAdapter(Context context) {
        this.context = context;
    }

    public void setAdapterClickListener(OnAdapterClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Announces one inserted row at position 0, which getItemCount now counts.
     */
    public void setHeadView(View headView) {
        mHeadView = headView;
        notifyItemInserted(0);
    }

    public void refreshData(ArrayList<MainDataBean> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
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
            // The head view's fields in the holder stay null, which is why binding returns early
            // for this type.
            return new ViewHolder(mHeadView);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_sou_quan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // For example, with a head view set, layout position 1 is the first goods bean, at index
        // 0.
        int pos = mHeadView != null ? holder.getLayoutPosition() - 1 : holder.getLayoutPosition();
        final MainDataBean bean = dataList.get(pos);
        ImageUtil.showImage(context, bean.getImageUrl(), holder.itemImage);
        holder.itemTitle.setText(bean.getCommodityTitle());
        // The coupon value is truncated, e.g. 5.9 shows as "5元券".
        holder.itemQuanZhi.setText((int) bean.getCouponAmount() + "元券");
        holder.itemQuanHouJia.setText("¥" + StringUtil.getFormatPrice(bean.getDiscountPrice()));
        // The ViewHolder has already struck this text through, so it reads as the old price.
        holder.itemYuanJia.setText("¥" + StringUtil.getFormatPrice(bean.getOriginalPrice()));
        // The bean is captured at bind time and is what a tap reports.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdapterItemClick(bean);
                }
            }
        });
    }

    /**
     * The lookup is installed only if the grid layout manager is already on the RecyclerView when
     * the adapter attaches, which means it must be set before setAdapter.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with a span count of 2 the head view takes both columns and
                    // each goods cell takes one, so the goods sit two per row below it.
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Also wraps the head view, whose fields stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImage;
        private TextView itemTitle;
        private TextView itemQuanZhi;
        private TextView itemQuanHouJia;
        private TextView itemYuanJia;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_image);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemQuanZhi = itemView.findViewById(R.id.item_quan_zhi);
            itemQuanHouJia = itemView.findViewById(R.id.item_quan_hou_jia);
            itemYuanJia = itemView.findViewById(R.id.item_yuan_jia);
            // Null for the head view, which has no such child, so only goods rows get the
            // strike-through.
            if (itemYuanJia != null) {
                itemYuanJia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    public interface OnAdapterClickListener {
        void onAdapterItemClick(MainDataBean bean);
    }
}
