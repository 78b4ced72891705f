/*
 * Shows a centered, full-width alert with a message and a single button, with no title.
 * initDialog, run by the constructor, inflates the layout, routes the button to onClick and sizes
 * the window, so setCustomMessage and setButtonText work straight after construction. A button tap
 * calls any registered OnWindowAlertListener and then dismisses; back-key and outside-tap closing
 * can each be switched off.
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

public class DialogAlertSimple extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Checked in onBackPressed; starts true, so back closes the dialog unless setBackEnable(false)
     * ran.
     */
    private boolean isBackEnable = true;
    private TextView queDing;
    private TextView message;
    private OnWindowAlertListener listener;

    public DialogAlertSimple(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    private void initDialog(){
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_simple,null);
        queDing = (TextView) contentView.findViewById(R.id.alert_button);
        message = (TextView) contentView.findViewById(R.id.alert_message);
        queDing.setOnClickListener(this);
        setContentView(contentView);
        Window window = getWindow();
        // Guards against a null window; otherwise clears the window background and makes the
        // window match the screen width with a content-sized height.
        if (window!=null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params= window.getAttributes();
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width=ViewGroup.LayoutParams.MATCH_PARENT;
            // getAttributes returns WindowManager.LayoutParams, so the cast back succeeds; the
            // sizes apply only once setAttributes is called.
            window.setAttributes((WindowManager.LayoutParams) params);
        }
    }

    public void setCustomMessage(String s){
        message.setText(s);
    }

    public void setButtonText(String s){
        queDing.setText(s);
    }

    public void setWindowListener(OnWindowAlertListener listener){
        this.listener = listener;
    }


    /**
     * 设置：点击对话框区域以外的地方，是否需要退出对话框
     * @param if_outside_cancelable 如果此参数值为false，则不可退出
     */

    public void setTouchOutsideCancelable(boolean if_outside_cancelable){
        this.setCanceledOnTouchOutside(if_outside_cancelable);
    }


    /**
     * 设置：按返回键，是否需要退出对话框
     * @param isBackEnable 如果此参数值为false，则不可退出
     */
    public void setBackEnable(boolean isBackEnable) {
        this.isBackEnable = isBackEnable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.alert_button:
                // The callback fires before dismiss, and a missing listener still closes the
                // dialog.
                if (listener != null){
                    listener.onButtonClick();
                }
                this.dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When isBackEnable is false the super call is skipped, so the dialog stays open.
        if (isBackEnable){
            super.onBackPressed();
        }
    }

    public interface OnWindowAlertListener{
        void onButtonClick();
    }

}
