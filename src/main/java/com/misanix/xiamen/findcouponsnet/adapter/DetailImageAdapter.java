/*
 * Lists image URLs as full-width images, one per row, with the list swapped in through
 * refreshData. Binding hands each URL to ImageUtil together with the screen width and the row's
 * root view, and ImageUtil sizes and loads the image.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * The goods' detail images, one under another, each at screen width with its own aspect ratio.
 */
public class DetailImageAdapter extends RecyclerView.Adapter<DetailImageAdapter.ViewHolder> {
    private Context context;
    /**
     * Null until refreshData is called, and a null list gives zero rows.
     */
    private ArrayList<String> dataList;

    public DetailImageAdapter(Context context) {
        this.context = context;
    }

    public void refreshData(ArrayList<String> list) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_detail_image, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * The row root is cast to ViewGroup, so adapter_detail_image must keep a ViewGroup as its
     * root. The URL is picked by the holder's layout position, not the bind argument.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        // The row root is a LinearLayout, so ImageUtil gives the image LinearLayout params.
        ImageUtil.showImage(context, dataList.get(holder.getLayoutPosition()), holder.itemImage,
                ScreenUtil.getScreenWidth(context), true, (ViewGroup) holder.itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_image);
        }
    }
}
