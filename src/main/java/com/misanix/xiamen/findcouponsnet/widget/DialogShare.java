/*
 * Share sheet dialog, inflated from dialog_share and pinned to the bottom of the screen.
 * initDialog wires the four target views and cancel to onClick, then adjusts the window. onClick
 * maps the clicked view id to the matching callback of the listener from setWindowListener, then
 * always dismisses.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.misanix.xiamen.findcouponsnet.R;

/**
 * Bottom share sheet with four targets. A target reports its own callback and then closes the
 * sheet; cancel only closes it.
 */
public class DialogShare extends Dialog implements View.OnClickListener {
    private Context context;
    private OnShareClickListener listener;

    public DialogShare(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.share_moment).setOnClickListener(this);
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        setContentView(view);

        Window window = this.getWindow();
        if (window != null) {
            // The transparent background drops the dialog frame so only the layout shows. Bottom
            // gravity with full width and content height lays the sheet as a strip along the
            // bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams windowAttr = window.getAttributes();
            windowAttr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowAttr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(windowAttr);
        }
    }

    public void setWindowListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Cancel has no case here, so it only reaches the dismiss below.
            switch (v.getId()) {
                case R.id.share_moment:
                    listener.onShareMoment();
                    break;
                case R.id.share_wechat:
                    listener.onShareWechat();
                    break;
                case R.id.share_qzone:
                    listener.onShareQzone();
                    break;
                case R.id.share_qq:
                    listener.onShareQQ();
                    break;
            }
        }
        // Dismissed after the callback, so the listener runs while the sheet is still showing.
        this.dismiss();
    }

    public interface OnShareClickListener {
        void onShareMoment();
        void onShareWechat();
        void onShareQzone();
        void onShareQQ();
    }
}
