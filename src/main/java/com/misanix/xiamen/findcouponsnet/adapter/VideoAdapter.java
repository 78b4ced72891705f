/*
 * Shows video entries as cards with a sized cover image, a short title and a discounted price.
 * Taps go to an optional listener along with the tapped position and entry, and nothing appears
 * until refreshData supplies a list.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.VideoBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder>{
    private Context context;
    /**
     * Null until refreshData is called, so getItemCount returns 0 and no bind happens before then.
     */
    private ArrayList<VideoBean> dataList;
    private OnItemClickListener mListener;
    private RelativeLayout.LayoutParams imageParam;

    public VideoAdapter(Context context){
        this.context=context;
        // Fits two and a half square covers across the width: (1080 - 70) / 2.5 = 404 px for a
        // 1080 px screen and a 70 px dimension.
        int width=(int)((ScreenUtil.getScreenWidth(context)-context.getResources().getDimension(R.dimen.x70))/2.5);
        imageParam=new RelativeLayout.LayoutParams(width,width);
    }

    public OnItemClickListener getListener() {
        return mListener;
    }

    /**
     * 描述：设置OnItemClickListener
     */
    public void setAdapterClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    public void refreshData(ArrayList<VideoBean> beans){
        dataList = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(dataList!=null) return dataList.size();
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_video, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        // Indexes dataList by the holder's layout position instead of the bind argument.
        int position=holder.getLayoutPosition();
        final VideoBean bean=dataList.get(position);

        //设置Image
        holder.itemImage.setLayoutParams(imageParam);
        ImageUtil.showImage(context, bean.getVideoImageUrl(), holder.itemImage);
        //设置商品名称
        holder.itemTitle.setText(bean.getShortTitle());
        //设置券后价
        String quanhouPrice=StringUtil.getFormatPrice((double)bean.getDiscountPrice()*1.0/100.0);
        holder.itemQuanHouJia.setText("¥"+quanhouPrice);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // Position is re-read when the tap happens, while the bean is the one captured
                    // when the row was bound.
                    int position=holder.getLayoutPosition();
                    mListener.OnVideoItemClick(position,bean);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView itemImage;
        private TextView itemTitle;
        private TextView itemQuanHouJia;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImage=(ImageView)itemView.findViewById(R.id.main_area_video_image);
            itemTitle=(TextView) itemView.findViewById(R.id.main_area_video_title);
            itemQuanHouJia=(TextView) itemView.findViewById(R.id.main_area_video_quan_hou);
        }
    }

    /**
     * item点击事件的接口
     */
    public interface OnItemClickListener {
        void OnVideoItemClick(int position,VideoBean bean);
    }
}
