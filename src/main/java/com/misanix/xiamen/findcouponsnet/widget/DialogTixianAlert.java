/*
 * Centered single-button alert with settable message and button text. Tapping the button notifies
 * OnWindowAlertListener and closes the dialog. setBackEnable and setTouchOutsideCancelable control
 * whether the back key or a touch outside can close it.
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
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;

public class DialogTixianAlert extends Dialog implements View.OnClickListener {
    private Context context;
    private OnWindowAlertListener listener;

    private TextView queDing;
    private TextView message;
    /**
     * Defaults to true, so the back key closes the dialog until setBackEnable(false) is called.
     */
    private boolean isBackEnable = true;

    public DialogTixianAlert(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tixian_alert, null);
        queDing = view.findViewById(R.id.alert_button);
        message = view.findViewById(R.id.alert_message);
        queDing.setOnClickListener(this);
        setContentView(view);

        // Transparent, centered, full width and wrapped to its content height.
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams windowAttr = window.getAttributes();
            windowAttr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowAttr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(windowAttr);
        }
    }

    public void setCustomMessage(String text) {
        message.setText(text);
    }

    public void setButtonText(String text) {
        queDing.setText(text);
    }

    public void setWindowListener(OnWindowAlertListener listener) {
        this.listener = listener;
    }

    public void setTouchOutsideCancelable(boolean isCancelable) {
        this.setCanceledOnTouchOutside(isCancelable);
    }

    public void setBackEnable(boolean isEnable) {
        this.isBackEnable = isEnable;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alert_button) {
            if (listener != null) {
                listener.onButtonClick();
            }
            // The listener runs before the dismiss, and the dialog closes even without a listener.
            this.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // When back is disabled the key press is swallowed, because Dialog.onBackPressed, which
        // would cancel the dialog, is skipped.
        if (isBackEnable) {
            super.onBackPressed();
        }
    }

    public interface OnWindowAlertListener {
        void onButtonClick();
    }
}
