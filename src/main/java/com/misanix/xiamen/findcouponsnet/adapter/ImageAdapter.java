/*
 * Shows a caller-owned list of picture URLs as image cells and forwards taps to one optional
 * listener. The list comes in through the constructor and is kept by reference. Each bind loads
 * the URL at the holder's layout position and attaches a click listener to the ImageView itself.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;

import java.util.ArrayList;

/**
 * Square picture cells of one post. A tap reports the whole list, the tapped index and the tapped
 * view, so the host can open the picture viewer from that view's place.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private Activity activity;
    /**
     * The same list object is handed back to the listener on every tap.
     */
    private ArrayList<String> dataList;
    private OnAdapterClickListener mListener;

    public ImageAdapter(Activity activity, ArrayList<String> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    public void setAdapterClickListener(OnAdapterClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_image, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        final int position = holder.getLayoutPosition();
        ImageUtil.showImage(activity, dataList.get(position), holder.itemImage);
        // Set on the ImageView rather than the row, so the view passed to the listener is the
        // image itself. Taps elsewhere in the row do nothing.
        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the whole list rather than one URL, so the host can page through
                    // every picture starting at position.
                    mListener.onAdapterItemClick(dataList, position, v);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_image);
        }
    }

    public interface OnAdapterClickListener {
        void onAdapterItemClick(ArrayList<String> dataList, int position, View view);
    }
}
