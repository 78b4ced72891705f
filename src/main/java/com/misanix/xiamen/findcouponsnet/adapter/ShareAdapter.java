/*
 * Shows a list of share tasks in a RecyclerView, with an optional header view before them and an
 * optional footer view after them. Callers supply the list through refreshData and can swap one
 * entry through refreshItem. getItemCount, getItemViewType and getRealPosition together map
 * adapter positions to list indexes, skipping the header slot. Each bound row shows the product
 * image and title, prices converted from cents, remaining quota, sales and a button whose text and
 * background follow the task status. Taps on that button go to the listener set through
 * setAdapterClickListener, with the list index, the bean and the status.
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
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.ShareTaskBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.SquareImageView;

import java.util.List;

/**
 * @FileName ShareAdapter
 * @Description 分享适配器
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    /**
     * Task list set by refreshData; it may be null, which getItemCount treats as empty.
     */
    private List<ShareTaskBean> dataList;
    /**
     * Optional header shown at adapter position 0; while it is set, every list index is one less
     * than its adapter position.
     */
    private View mHeadView = null;
    private View mFooterView = null;
    /**
     * View type values; the header and footer types reuse the caller's views instead of inflating
     * a task row.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 2;
    private Context context;
    /**
     * Receives taps on a row's share button; while it is null, taps do nothing.
     */
    private OnAdapterClickListener selfDataItemClickListener;

    public ShareAdapter(Context context){
        // The context is kept to inflate rows and to load images and resources during binding.
        this.context = context;
    }

    /**
     * 设置头布局
     * @param view
     */
    public void setHeadView(View view){
        mHeadView = view;
        // Announces one inserted row at position 0, the slot getItemViewType now reports as the
        // header.
        notifyItemInserted(0);
    }

    /**
     * 设置尾布局
     * @param view
     */
    public void setFooterView(View view){
        // Only the first footer is kept; later calls return without changing anything.
        if(mFooterView != null)
            return;

        mFooterView = view;
        // The footer is stored first, so getItemCount already includes it and count minus one is
        // its position, the last one.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * 刷新数据
     * @param dataList
     */
    public void refreshData(List<ShareTaskBean> dataList){
        this.dataList = dataList;
        // Every row is rebound, because the new list may differ in size and in content.
        notifyDataSetChanged();
    }

    /**
     * 刷新某一项数据
     * @param data
     * @param position
     */
    public void refreshItem(ShareTaskBean data, int position){
        // Replaces the element at list index position; this index counts data only, not the
        // header.
        dataList.remove(position);
        dataList.add(position, data);
        // Converts the list index to an adapter position: with a header, index 2 is adapter
        // position 3. The footer comes after the data, so it never shifts this.
        notifyItemChanged(mHeadView == null ? position : position + 1);
    }

    @Override
    public int getItemCount() {
        // Data size plus one for each of header and footer that is set; a null or empty list
        // counts as zero. Example: header, footer and three tasks give 5.
        if (mHeadView == null) {
            if (mFooterView == null) {
                if (dataList != null && dataList.size() > 0) {
                    return dataList.size();
                } else {
                    return 0;
                }
            } else {
                if (dataList != null && dataList.size() > 0) {
                    return 1 + dataList.size();
                } else {
                    return 1;
                }
            }
        } else {
            if (mFooterView == null) {
                if (dataList != null && dataList.size() > 0) {
                    return 1 + dataList.size();
                } else {
                    return 1;
                }
            } else {
                if (dataList != null && dataList.size() > 0) {
                    return 2 + dataList.size();
                } else {
                    return 2;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With both views set, position 0 is the header, count minus one is the footer and the
        // rest are tasks. With no data and both views, the count is 2, so 0 is the header and 1
        // the footer.
        if(mHeadView != null){
            if(position == 0){
                return TYPE_HEADER;
            }else{
                if(mFooterView != null){
                    if(position == getItemCount() - 1){
                        return TYPE_FOOTER;
                    }else{
                        return TYPE_ITEM;
                    }
                }else{
                    return TYPE_ITEM;
                }
            }
        }else{
            if(mFooterView != null){
                if(position == getItemCount() - 1){
                    return TYPE_FOOTER;
                }else{
                    return TYPE_ITEM;
                }
            }
            return TYPE_ITEM;
        }
    }

    /**
     * Maps a holder's layout position back to a list index by dropping the header slot; for
     * example, layout position 1 with a header is index 0.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder){
        int position = holder.getLayoutPosition();
        return mHeadView == null ? position : position - 1;
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header and footer are the caller's own views wrapped in a holder; every other type
        // inflates a new task row.
        if(mHeadView != null && viewType == TYPE_HEADER){
            return new ViewHolder(mHeadView);
        }

        if(mFooterView != null && viewType == TYPE_FOOTER){
            return new ViewHolder(mFooterView);
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.adapter_share, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The header and footer carry no task data, so there is nothing to bind.
        if(getItemViewType(position) == TYPE_HEADER){
            return;
        }

        if(getItemViewType(position) == TYPE_FOOTER){
            return;
        }

        // The list index comes from the holder's layout position, minus one when a header is set.
        final int pos = getRealPosition(holder);
        final ShareTaskBean shareTaskBean = dataList.get(pos);
        // A null entry in the list is skipped without binding.
        if(shareTaskBean == null){
            return;
        }

        ImageUtil.showImage(context, shareTaskBean.getMasterGraph(), holder.itemImage);
        // The title is drawn with the image resource that getTypeImageId returns for type 1.
        StringUtil.setImageTextView(context, holder.itemTitle, shareTaskBean.getCommodityTitle(), getTypeImageId(1));
        // Prices are stored in cents: 1999 becomes 19.99 before formatting, and a yuan sign is put
        // in front.
        String yuanJia = StringUtil.getFormatPrice(shareTaskBean.getOriginalPrice() / 100.0);
        holder.itemYuanJia.setText("¥" + yuanJia);
        String quanHouJia = StringUtil.getFormatPrice(shareTaskBean.getDiscountPrice() / 100.0);
        holder.itemQuanHouJia.setText("¥" + quanHouJia);
        holder.itemLeftCount.setText(String.valueOf(shareTaskBean.getResidualQuota()));
        holder.itemXiaoLiang.setText("销量: " + shareTaskBean.getSalesVolume());

        // The status picks the button. 0 shows the reward amount, converted from cents as above,
        // on blue. 1 asks the user to finish sharing to claim the reward, on red. 2 says the
        // reward is claimed, on grey. Any other value changes neither the text nor the background.
        final int state = shareTaskBean.getTaskStatus();
        switch (state){
            case 0:
                String formatPrice = StringUtil.getFormatPrice(shareTaskBean.getAmount() * 1.0 / 100);
                holder.itemShareBenefit.setText("立即分享即赚¥" + formatPrice);
                holder.itemShareBenefit.setBackgroundResource(R.mipmap.bg_share_item_blue);
                break;
            case 1:
                holder.itemShareBenefit.setText("完成分享领取奖励");
                holder.itemShareBenefit.setBackgroundResource(R.mipmap.bg_share_item_red);
                break;
            case 2:
                holder.itemShareBenefit.setText("已领取奖励");
                holder.itemShareBenefit.setBackgroundResource(R.mipmap.bg_share_item_grey);
                break;
            default:
                break;
        }

        // The listener is replaced on every bind, and it captures the index, bean and status as
        // they were at bind time.
        holder.itemShareBenefit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selfDataItemClickListener != null){
                    selfDataItemClickListener.onAdapterItemClick(pos, shareTaskBean, state);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only with a GridLayoutManager present at attach time: the header and footer span the
        // whole row, and each task takes one column.
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager = ((GridLayoutManager)manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) ?
                            gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Also wraps the header and footer views, whose lookups may return null; only task rows are
     * bound through these fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SquareImageView itemImage;
        private TextView itemTitle;
        private TextView itemYuanJia;
        private TextView itemXiaoLiang;
        private TextView itemQuanHouJia;
        private TextView itemLeftCount;
        private TextView itemShareBenefit;

        public ViewHolder(View view) {
            super(view);
            itemImage = view.findViewById(R.id.item_image);
            itemTitle = view.findViewById(R.id.item_title);
            itemYuanJia = view.findViewById(R.id.item_yuan_jia);
            itemXiaoLiang = view.findViewById(R.id.item_xiao_liang);
            itemQuanHouJia = view.findViewById(R.id.item_quan_hou_jia);
            itemShareBenefit = view.findViewById(R.id.item_share_benefit);
            itemLeftCount = view.findViewById(R.id.item_left_count);
            // Draws the original price struck through, when the view has that field.
            if(itemYuanJia != null){
                itemYuanJia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * 点击事件
     * @param selfDataItemClickListener
     */
    public void setAdapterClickListener(OnAdapterClickListener selfDataItemClickListener){
        this.selfDataItemClickListener = selfDataItemClickListener;
    }

    /**
     * Callback for a task row's share button, with the list index, the bean and its status value.
     */
    public interface OnAdapterClickListener{
        void onAdapterItemClick(int position, ShareTaskBean data, int state);
    }

    /**
     * 获取指定类型平台logo
     * @param type
     * @return
     */
    private int getTypeImageId(int type){
        // Maps a platform type to a title logo resource; any other type gives 0.
        switch (type) {
            case 1:
                return R.mipmap.icon_title_pin_duo_duo;
            case 2:
                return R.mipmap.icon_title_tao_bao;
            case 4:
                return R.mipmap.icon_title_tian_mao;
            default:
                return 0;
        }
    }
}
