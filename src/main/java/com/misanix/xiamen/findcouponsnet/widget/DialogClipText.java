/*
 * Shows a dialog with a message, two action buttons and a cancel icon, and routes each button to
 * its own listener callback. initDialog, run by both constructors, inflates the layout and wires
 * all three views to this dialog's onClick, so the setters work right after construction. Each
 * action button calls its callback on any set OnWindowAlertListener and then dismisses; the cancel
 * icon only dismisses. setMessage and setBottomButtonVisible return the dialog so calls can be
 * chained.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;

public class DialogClipText extends Dialog implements View.OnClickListener {

    private Context context;
    private boolean isBackEnable = true;
    private TextView tvMsg;
    private TextView buttonTop;
    private TextView buttonBottom;
    private ImageView btnCancel;
    private OnWindowAlertListener listener;

    public DialogClipText(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    /**
     * Same setup as the one-argument constructor, then shows message through
     * setMessage(CharSequence).
     */
    public DialogClipText(Context context, String message) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
        setMessage(message);
    }

    /**
     * No window size, gravity or background is set here, so those come from DialogStyle and the
     * inflated layout.
     */
    private void initDialog() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_clip_text, null);
        tvMsg = (TextView) contentView.findViewById(R.id.dialog_search_message);
        buttonTop = (TextView) contentView.findViewById(R.id.dialog_search_button_top);
        buttonBottom = (TextView) contentView.findViewById(R.id.dialog_search_button_bottom);
        btnCancel = (ImageView) contentView.findViewById(R.id.btn_cancel);
        buttonTop.setOnClickListener(this);
        buttonBottom.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        setContentView(contentView);
    }

    public void setWindowListener(OnWindowAlertListener listener) {
        this.listener = listener;
    }

    /**
     * Ends with the same state as setWindowListener: the given listener replaces the old one.
     */
    public void updateWindowListener(OnWindowAlertListener listener) {
        this.listener = null;
        this.listener = listener;
    }


    /**
     * StringID is a string resource id passed to setText(int); both overloads make the message
     * visible, so it shows even if it had been hidden.
     */
    public DialogClipText setMessage(int StringID) {
        tvMsg.setVisibility(View.VISIBLE);
        tvMsg.setText(StringID);
        return this;
    }

    public DialogClipText setMessage(CharSequence msg) {
        tvMsg.setVisibility(View.VISIBLE);
        tvMsg.setText(msg);
        return this;
    }


    /**
     * GONE rather than INVISIBLE, so a hidden bottom button takes no space.
     */
    public DialogClipText setBottomButtonVisible(boolean visible) {
        buttonBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }


    /**
     * 设置：点击对话框区域以外的地方，是否需要退出对话框
     *
     * @param if_outside_cancelable 如果此参数值为false，则不可退出
     */

    public void setTouchOutsideCancelable(boolean if_outside_cancelable) {
        this.setCanceledOnTouchOutside(if_outside_cancelable);
    }


    /**
     * 设置：按返回键，是否需要退出对话框
     *
     * @param isBackEnable 如果此参数值为false，则不可退出
     */
    public void setBackEnable(boolean isBackEnable) {
        this.isBackEnable = isBackEnable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top button reaches the listener's first method and the bottom button its second;
            // both then dismiss whether or not a listener is set.
            case R.id.dialog_search_button_top:
                if (listener != null) {
                    listener.onSearchPinduoduo();
                }
                dismiss();
                break;
            case R.id.dialog_search_button_bottom:
                if (listener != null) {
                    listener.onSrarchTaobao();
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If back is disabled the super call is skipped and the dialog stays open.
        if (isBackEnable) {
            super.onBackPressed();
        }
    }

    public interface OnWindowAlertListener {
        void onSearchPinduoduo();
        void onSrarchTaobao();
    }

}
