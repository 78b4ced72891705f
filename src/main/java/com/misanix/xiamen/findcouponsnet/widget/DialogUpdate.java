/*
 * Asks whether to install a new version: the caller fills in the version name and notes, sets a
 * listener, then shows the dialog. Either button reports its choice to the listener, if one is
 * set, and then dismisses the dialog, so the listener runs while the dialog is still up. A flag
 * kept on the instance decides whether the back key is honoured or ignored.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;

/**
 * New-version prompt with the version name, the release notes and two buttons. Each button
 * notifies the listener and then closes the dialog.
 */
public class DialogUpdate extends Dialog implements View.OnClickListener {
    /**
     * Read only by onBackPressed; true keeps the platform's back behaviour.
     */
    private boolean isBackEnable = true;
    private TextView versionName;
    private TextView message;
    private OnWindowUpdateListener listener;

    public DialogUpdate(Activity activity) {
        super(activity, R.style.DialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        versionName = view.findViewById(R.id.update_version);
        message = view.findViewById(R.id.update_message);
        view.findViewById(R.id.btn_update).setOnClickListener(this);
        view.findViewById(R.id.btn_not_update).setOnClickListener(this);
        setContentView(view);
    }

    public void setVersionName(String s) {
        // The name is shown after a fixed label, so pass only the version itself.
        versionName.setText("发现新版本 " + s);
    }

    public void setCustomMessage(String s) {
        message.setText(s);
    }

    public void setWindowListener(OnWindowUpdateListener listener) {
        this.listener = listener;
    }

    public void setTouchOutsideCancelable(boolean if_outside_cancelable) {
        this.setCanceledOnTouchOutside(if_outside_cancelable);
    }

    /**
     * When false, the back key is swallowed and the dialog stays open.
     */
    public void setBackEnable(boolean isBackEnable) {
        this.isBackEnable = isBackEnable;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.btn_update) {
                listener.onUpdateClick();
            } else {
                listener.onNotUpdateClick();
            }
        }
        // Dismissed whether or not a listener is set.
        this.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (isBackEnable) {
            super.onBackPressed();
        }
    }

    public interface OnWindowUpdateListener {
        void onUpdateClick();
        void onNotUpdateClick();
    }
}
