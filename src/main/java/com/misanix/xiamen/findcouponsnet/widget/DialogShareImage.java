/*
 * Bottom share sheet where the user picks a background from a horizontal list, then taps one of
 * four share targets. Item taps move the adapter's highlighted position and forward the position
 * and bean through OnShareWindowListener. Every share button calls the same onShare and closes the
 * dialog, with no hint of which target was tapped. The background list comes from setData and goes
 * straight to the adapter.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.adapter.ShareImageAdapter;
import com.misanix.xiamen.findcouponsnet.bean.ShareBackgroundBean;

import java.util.ArrayList;

public class DialogShareImage extends Dialog implements View.OnClickListener,
        ShareImageAdapter.OnAdapterItemClickListener {
    private Context context;
    private OnShareWindowListener listener;

    private ImageView btnCancel;
    private RecyclerView recyclerView;
    private TextView shareMoment;
    private TextView shareWechat;
    private TextView shareQzone;
    private TextView shareQQ;

    private ShareImageAdapter adapter;

    public DialogShareImage(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_image, null);
        btnCancel = view.findViewById(R.id.btn_cancel);
        recyclerView = view.findViewById(R.id.recycler_view);
        shareMoment = view.findViewById(R.id.share_moment);
        shareWechat = view.findViewById(R.id.share_wechat);
        shareQzone = view.findViewById(R.id.share_qzone);
        shareQQ = view.findViewById(R.id.share_qq);

        btnCancel.setOnClickListener(this);
        shareMoment.setOnClickListener(this);
        shareWechat.setOnClickListener(this);
        shareQzone.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        setContentView(view);
        // initView needs the recyclerView looked up just above.
        initView();

        // Window setup: transparent background, bottom gravity, full width and content height.
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams windowAttr = window.getAttributes();
            windowAttr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowAttr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(windowAttr);
        }
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ShareImageAdapter(context);
        // Position 0 is marked as the clicked one before any data is set.
        adapter.setClickPosition(0);
        adapter.setAdapterListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void setWindowListener(OnShareWindowListener listener) {
        this.listener = listener;
    }

    /**
     * The list is handed on as is; the dialog keeps no reference of its own.
     */
    public void setData(ArrayList<ShareBackgroundBean> list) {
        adapter.refreshData(list);
    }

    @Override
    public void onAdapterItemClick(int position, ShareBackgroundBean bean) {
        // The adapter is updated first, so the highlight follows the tap even when no listener is
        // set.
        adapter.setClickPosition(position);
        if (listener != null) {
            listener.onImageItemClick(position, bean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.share_wechat:
                if (listener != null) {
                    listener.onShare();
                }
                this.dismiss();
                break;
            case R.id.share_moment:
                // Here the dialog is dismissed before the listener runs, while the other three
                // share buttons notify first and dismiss after.
                this.dismiss();
                if (listener != null) {
                    listener.onShare();
                }
                break;
            case R.id.share_qq:
                if (listener != null) {
                    listener.onShare();
                }
                this.dismiss();
                break;
            case R.id.share_qzone:
                if (listener != null) {
                    listener.onShare();
                }
                this.dismiss();
                break;
        }
    }

    /**
     * onShare carries no target, so the implementer cannot tell which of the four buttons was
     * used.
     */
    public interface OnShareWindowListener {
        void onShare();
        void onImageItemClick(int position, ShareBackgroundBean bean);
    }
}
