/*
 * Dialog offering two ways to buy, inflated from dialog_detail_buy with DialogStyle. Both buttons
 * go through onClick, which tells the listener from setWindowListener which way was chosen. It
 * always dismisses, even when no listener is set.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.misanix.xiamen.findcouponsnet.R;

/**
 * Choice between buying through a share and buying directly. The chosen button notifies the
 * listener and closes the dialog.
 */
public class DialogDetailBuy extends Dialog implements View.OnClickListener {
    private OnBuyClickListener listener;

    public DialogDetailBuy(Context context) {
        super(context, R.style.DialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_detail_buy, null);
        view.findViewById(R.id.btn_buy_share).setOnClickListener(this);
        view.findViewById(R.id.btn_buy_direct).setOnClickListener(this);
        setContentView(view);
    }

    public void setWindowListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.btn_buy_share) {
                listener.onBuyByShare();
            } else {
                listener.onBuyDirect();
            }
        }
        this.dismiss();
    }

    public interface OnBuyClickListener {
        void onBuyByShare();
        void onBuyDirect();
    }
}
