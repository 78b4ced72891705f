/*
 * Guide prompt dialog, inflated from dialog_guide with DialogStyle. Both buttons share onClick,
 * which calls onConfirmClick on the listener only for the confirm button and dismisses in every
 * case, so the listener hears nothing on cancel.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.misanix.xiamen.findcouponsnet.R;

/**
 * Newcomer guide prompt. Confirm notifies the listener and closes; cancel only closes.
 */
public class DialogGuide extends Dialog implements View.OnClickListener {
    private OnWindowAlertListener listener;

    public DialogGuide(Activity activity) {
        super(activity, R.style.DialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_guide, null);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        setContentView(view);
    }

    public void setWindowListener(OnWindowAlertListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm && listener != null) {
            listener.onConfirmClick();
        }
        // Dismissal comes after the callback, so the listener runs while the dialog is still
        // showing.
        this.dismiss();
    }

    public interface OnWindowAlertListener {
        void onConfirmClick();
    }
}
