/*
 * A RecyclerView adapter that shows a list of WechatProgramBean images, with an optional header
 * view in front and one item marked as selected. refreshData replaces the list and setHeadView
 * adds the header at position 0. When a header is present, every data row sits one adapter
 * position later, so getRelalPosition subtracts one before indexing the list. setClickPosition
 * picks the data index that gets the selected mark, and a tap reports the data index and bean to
 * the listener. Under a GridLayoutManager the header fills a whole row and each item fills one
 * cell.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.WechatProgramBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;

import java.util.ArrayList;

public class WechatProgramAdapter extends RecyclerView.Adapter<WechatProgramAdapter.ViewHolder> {

    private OnAdapterItemClickListener adapterItemClickListener;

    private Activity activity;

    /**
     * Data index of the selected item, not an adapter position, because it is compared with the
     * header-adjusted pos. It starts at 0, so the first item shows as selected until this is set.
     */
    private int clickPosition;

    private ArrayList<WechatProgramBean> dataList;

    private View mHeadView = null;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * One LayoutParams instance, sized once from the x250 by x402 dimension resources, is shared
     * by every item image.
     */
    private FrameLayout.LayoutParams mainImageParam;

    public WechatProgramAdapter(Activity activity) {
        this.activity = activity;
        mainImageParam = new FrameLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.x250),
                (int) activity.getResources().getDimension(R.dimen.x402));
    }

    /**
     * Keeps the caller's list reference. A null list is allowed, since getItemCount treats it as
     * empty.
     */
    public void refreshData(final ArrayList<WechatProgramBean> mData) {
        this.dataList = mData;
        notifyDataSetChanged();
    }

    public void setHeadView(View headView) {
        mHeadView = headView;
        // The constant TYPE_HEADER (0) is used here as the position of the new row.
        notifyItemInserted(TYPE_HEADER);
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
        // Rebinds every row so that both the old and the new selected marks are redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With a header and 3 beans this gives 4 rows. With a header and a null or empty list it
        // gives 1, the header alone.
        if (mHeadView == null) {
            return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
        } else {
            return dataList != null && dataList.size() > 0 ? (1 + dataList.size()) : 1;
        }
    }

    /**
     * 区分布局
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeadView == null) {
            return TYPE_ITEM;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * 获取正常布局的position
     */
    public int getRelalPosition(RecyclerView.ViewHolder viewHolder) {
        final int position = viewHolder.getLayoutPosition();
        // With a header, layout position 3 maps to data index 2.
        return mHeadView == null ? position : position - 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps mHeadView, and its image fields are never used because
        // onBindViewHolder returns early for the header.
        if (mHeadView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(mHeadView);
        }

        View view = LayoutInflater.from(activity).inflate
                (R.layout.adapter_share_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // The index comes from the holder's layout position, not the position argument. It is
        // captured by the click listener, so a tap reports the index from the latest bind.
        final int pos = getRelalPosition(holder);
        final WechatProgramBean bean = dataList.get(pos);
        holder.shareMainImage.setLayoutParams(mainImageParam);

        ImageUtil.showImageWithoutTransition(activity,
                bean.getImageUrl(), holder.shareMainImage, R.mipmap.icon_share_image_default);
        // Both branches set an image because recycled holders would otherwise keep a stale mark.
        if (clickPosition == pos) {
            holder.shareImageMark.setImageResource(R.mipmap.icon_item_selected);
        } else {
            holder.shareImageMark.setImageResource(R.mipmap.icon_item_normal);
        }

        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapterItemClickListener != null) {
                    adapterItemClickListener.onAdapterItemClick(pos, bean);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView shareMainImage;
        private ImageView shareImageMark;

        public ViewHolder(View itemView) {
            super(itemView);
            shareMainImage = (ImageView) itemView.findViewById(R.id.share_main_image);
            shareImageMark = (ImageView) itemView.findViewById(R.id.share_image_mark);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // With a span count of 3, the header fills a row and items follow three per row. Other
        // layout managers get no span lookup.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setAdapterListener(OnAdapterItemClickListener mListener) {
        this.adapterItemClickListener = mListener;
    }

    //添加点击事件接口
    public interface OnAdapterItemClickListener {
        void onAdapterItemClick(int pos, WechatProgramBean data);
    }
}
