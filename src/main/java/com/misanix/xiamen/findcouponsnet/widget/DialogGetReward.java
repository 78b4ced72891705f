/*
 * Two-button alert that reports which button was tapped through OnWindowAlertListener and then
 * closes itself. The text and colour setters return the dialog, so they can be chained before
 * showing it.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.misanix.xiamen.findcouponsnet.R;

public class DialogGetReward extends Dialog implements View.OnClickListener {
    private Context context;
    private OnWindowAlertListener listener;

    private Button btnLeft;
    private Button btnRight;
    private View line;

    public DialogGetReward(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    public DialogGetReward(Context context, String message) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_get_reward, null);
        btnLeft = view.findViewById(R.id.window_dialog_btn_left);
        btnRight = view.findViewById(R.id.window_dialog_btn_right);
        line = view.findViewById(R.id.window_dialog_line);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        setContentView(view);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setWindowListener(OnWindowAlertListener listener) {
        this.listener = listener;
    }

    public void updateWindowListener(OnWindowAlertListener listener) {
        this.listener = null;
        this.listener = listener;
    }

    /**
     * The int overloads take a string resource id, while the String overloads set literal text.
     */
    public DialogGetReward setLeftButtonText(int id) {
        btnLeft.setText(id);
        return this;
    }

    public DialogGetReward setRightButtonText(int id) {
        btnRight.setText(id);
        return this;
    }

    public DialogGetReward setLeftButtonText(String text) {
        btnLeft.setText(text);
        return this;
    }

    public DialogGetReward setRightButtonText(String text) {
        btnRight.setText(text);
        return this;
    }

    /**
     * The argument is a colour resource id, resolved through the context's resources, not a raw
     * colour value.
     */
    public DialogGetReward setLeftButtonTextColor(int color) {
        btnLeft.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public DialogGetReward setRightButtonTextColor(int color) {
        btnRight.setTextColor(context.getResources().getColor(color));
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left button means sharing is finished and the right one means continue sharing.
            // In both cases the listener is told first and the dialog is dismissed afterwards,
            // even if no listener is set.
            case R.id.window_dialog_btn_left:
                if (listener != null) {
                    listener.onShareComplete();
                }
                this.dismiss();
                break;
            case R.id.window_dialog_btn_right:
                if (listener != null) {
                    listener.onContinueShare();
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnWindowAlertListener {
        void onContinueShare();
        void onShareComplete();
    }
}
