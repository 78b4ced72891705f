/*
 * Binds a caller-owned list of goods beans to RecyclerView rows and forwards row taps to one
 * optional listener. The list comes in through the constructor and is kept by reference. There is
 * no refresh method here, so whoever changes the list must notify the adapter. Each bind reads the
 * bean at the holder's layout position, fills the four views and sets a fresh click listener.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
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
 * Rows of the daily featured-goods popup: image, title, coupon and after-coupon price. A tap
 * reports the position and the bean.
 */
public class BaoKuanAdapter extends RecyclerView.Adapter<BaoKuanAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<MainDataBean> dataList;
    private OnItemClickListener mListener;

    public BaoKuanAdapter(Activity activity, ArrayList<MainDataBean> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of a crash.
        return dataList != null ? dataList.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_bao_kuan, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        // The position and bean are captured at bind time, and a tap reports these rather than a
        // position read at click time.
        final int position = holder.getLayoutPosition();
        final MainDataBean bean = dataList.get(position);
        ImageUtil.showImage(activity, bean.getImageUrl(), holder.itemImage);
        holder.itemTitle.setText(bean.getCommodityTitle());
        // The amount is appended as a raw double, so 5.0 shows as "¥5.0券", unlike the formatted
        // price below.
        holder.itemQuanZhi.setText("¥" + bean.getCouponAmount() + "券");
        holder.itemQuanHouJia.setText("¥" + StringUtil.getFormatPrice(bean.getDiscountPrice()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (mListener != null) {
                    mListener.OnBaoKuanItemClick(position, bean);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImage;
        private TextView itemTitle;
        private TextView itemQuanZhi;
        private TextView itemQuanHouJia;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_image);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemQuanZhi = itemView.findViewById(R.id.item_quan_zhi);
            itemQuanHouJia = itemView.findViewById(R.id.item_quan_hou_jia);
        }
    }

    public interface OnItemClickListener {
        void OnBaoKuanItemClick(int position, MainDataBean bean);
    }
}
