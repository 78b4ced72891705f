/*
 * Shows at most six product images, each a square sized from the screen width, with a mark showing
 * whether that image is chosen. refreshData supplies the list, and the chosen flag is read from
 * each bean during binding, so a change to it shows only after the rows are rebound. Taps on the
 * mark and taps elsewhere in the row go to two separate listener methods, both given the list
 * index.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.ProductImageBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * @FileName ShareProductImageAdapter
 * @Description 分享页面商品图片适配器
 */
public class ShareProductImageAdapter extends RecyclerView.Adapter<ShareProductImageAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ProductImageBean> imageList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * One shared square size, computed in the constructor and applied to every image.
     */
    private RelativeLayout.LayoutParams params;

    public ShareProductImageAdapter(Context context) {
        this.context = context;

        // Takes half of the screen width left after the x50 dimension, then half of what remains
        // after the x10 dimension. Example: a 1080 px screen, x50 = 100 px and x10 = 20 px give a
        // width of 490 and a square side of 235.
        int screenWidth = ScreenUtil.getScreenWidth(context);
        float parentLayoutWidth = context.getResources().getDimension(R.dimen.x50);
        float marginLeft = context.getResources().getDimension(R.dimen.x10);
        int width = (int) ((screenWidth - parentLayoutWidth) / 2.0f);
        int itemWidth = (int) ((width - marginLeft) / 2.0f);
        params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public int getRelalPosition(RecyclerView.ViewHolder holder){
        // There is no header here, so the layout position is the list index.
        return holder.getLayoutPosition();
    }

    /**
     * 刷新数据
     * @param imageList
     */
    public void refreshData(ArrayList<ProductImageBean> imageList){
        this.imageList = imageList;
        notifyDataSetChanged();
    }

    @Override
    public ShareProductImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareProductImageAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_share_product_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int pos = getRelalPosition(holder);
        // Set on each bind, so a recycled row keeps the square size.
        holder.image.setLayoutParams(params);
        final ProductImageBean bean = imageList.get(pos);
        String url = bean.getUrl();
        ImageUtil.showImageWithoutTransition(context, url, holder.image);
        // The mark reflects the bean's chosen flag; tapping the mark calls onItemChooseClick,
        // while tapping elsewhere in the row calls onItemClick.
        if (bean.isChosen()){
            holder.mark.setImageResource(R.mipmap.icon_share_choose_yes);
        }else {
            holder.mark.setImageResource(R.mipmap.icon_share_choose_no);
        }
        holder.mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemChooseClick(pos);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero, and a longer list shows only its first six entries.
        if(imageList == null){
            return 0;
        }else if(imageList.size() > 6){
            return 6;
        }else {
            return imageList.size();
        }
    }



    @Override
    public long getItemId(int position) {
        // Uses the position itself as the item id.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private ImageView mark;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            mark = itemView.findViewById(R.id.mark);
        }
    }

    /**
     * Row callbacks: onItemClick for the row and onItemChooseClick for the chosen mark, both given
     * the list index.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
        void onItemChooseClick(int position);
    }
}
