/*
 * Shows a grid of share background images, with an optional header at position 0, and marks one
 * image as selected. refreshData supplies the list, setClickPosition chooses which list index gets
 * the selected mark, and taps on any image row go to the listener from setAdapterListener with the
 * index and the bean. When an image row is first laid out, its measured height is turned into a
 * width and height pair stored in mainImageParam.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.ShareBackgroundBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;

import java.util.ArrayList;

/**
 * @FileName ShareImageAdapter
 * @Description 分享页面底图适配器
 */
public class ShareImageAdapter extends RecyclerView.Adapter<ShareImageAdapter.ViewHolder> {

    /**
     * Optional header; while it is set, list indexes are one less than adapter positions.
     */
    private View mHeadView = null;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    private Context context;
    private ArrayList<ShareBackgroundBean> dataList;
    private OnAdapterItemClickListener adapterItemClickListener;
    /**
     * List index that shows the selected mark; it starts at 0, so the first image is marked until
     * setClickPosition is called.
     */
    private int clickPosition;
    /**
     * Built from the first measured image height and null until then; once it is set, newly built
     * holders skip the measuring listener.
     */
    private LinearLayout.LayoutParams mainImageParam;

    public ShareImageAdapter(Context context){
        this.context = context;
    }

    public void refreshData(ArrayList<ShareBackgroundBean> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setHeadView(View view){
        mHeadView = view;
        notifyItemInserted(0);
    }

    public void setClickPosition(int position){
        // Every row is rebound, so the old mark clears and the new one appears.
        clickPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Data size plus one for a header; a null or empty list counts as zero.
        if (mHeadView == null) {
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
    }

    @Override
    public int getItemViewType(int position) {
        //两种类型：header、item
        if (mHeadView == null) {
            // Without a header, every position is an image row.
            return TYPE_ITEM;
        }

        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    public int getRelalPosition(RecyclerView.ViewHolder holder){
        // Layout position minus the header slot; for example, 3 becomes 2 with a header.
        int position = holder.getLayoutPosition();
        return mHeadView == null ? position : position - 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header is the caller's view wrapped as it is; all other rows inflate the image
        // layout.
        if(mHeadView != null && viewType == TYPE_HEADER){
            return new ViewHolder(mHeadView);
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.adapter_share_image, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The header has no bean to bind.
        if(getItemViewType(position) == TYPE_HEADER){
            return;
        }

        final int pos = getRelalPosition(holder);
        final ShareBackgroundBean bean = dataList.get(pos);
        // The last argument passes a resource as the default image for this row.
        ImageUtil.showImageWithoutTransition(context, bean.getImageUrl(), holder.shareMainImage,
                R.mipmap.icon_share_image_default);

        // Compared against the list index, not the adapter position, so setClickPosition must be
        // given a list index.
        if(clickPosition == pos){
            holder.shareImageMark.setImageResource(R.mipmap.icon_item_selected);
        }else {
            holder.shareImageMark.setImageResource(R.mipmap.icon_item_normal);
        }

        // The listener is replaced on every bind and captures the index and bean of that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapterItemClickListener != null){
                    adapterItemClickListener.onAdapterItemClick(pos, bean);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // With a GridLayoutManager, the header spans the full row and each image takes one column.
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager = ((GridLayoutManager)manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount()  : 1;
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView shareMainImage;
        private ImageView shareImageMark;
        public ViewHolder(View view) {
            super(view);
            shareMainImage = (ImageView) view.findViewById(R.id.share_main_image);
            shareImageMark = (ImageView) view.findViewById(R.id.share_image_mark);

            // The height is still 0 when the holder is built, so it is read after the first layout
            // pass. The listener removes itself so it runs once.
            // The header has no main image to measure.
            if(mainImageParam == null && shareMainImage != null){
                shareMainImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = shareMainImage.getHeight();
                        setParam(height);
                        shareMainImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    public void setAdapterListener(OnAdapterItemClickListener adapterItemClickListener){
        this.adapterItemClickListener = adapterItemClickListener;
    }

    /**
     * 点击回调
     */
    public interface OnAdapterItemClickListener {
        void onAdapterItemClick(int position, ShareBackgroundBean bean);
    }

    /**
     * 根据主图高度，重新设置大小
     * @param height
     */
    private void setParam(int height){
        // Keeps a 452 to 723 width to height ratio. Multiplying before dividing keeps integer
        // precision: height 723 gives 452, and height 361 gives 225.
        int width = height * 452 / 723;
        mainImageParam = new LinearLayout.LayoutParams(width, height);
        // Every row is rebound once the size is known.
        notifyDataSetChanged();
    }
}
