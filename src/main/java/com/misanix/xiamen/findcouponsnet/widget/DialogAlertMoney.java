/*
 * Shows a centered, full-width alert with a title, a message and one button. The constructor
 * inflates the layout and sizes the window, so the setters can be called straight after
 * construction. Tapping the button calls any registered OnWindowAlertListener and then dismisses.
 * Back-key dismissal can be turned off through setBackEnable, and outside taps through
 * setTouchOutsideCancelable.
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

public class DialogAlertMoney extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Read by onBackPressed; true by default, so the back key closes the dialog until
     * setBackEnable(false) is called.
     */
    private boolean isBackEnable = true;
    private TextView title;
    private TextView message;
    private TextView btnOk;
    private OnWindowAlertListener listener;

    public DialogAlertMoney(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    private void initDialog(){
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_money,null);
        title = (TextView) contentView.findViewById(R.id.title);
        message = (TextView) contentView.findViewById(R.id.message);
        btnOk = (TextView) contentView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        setContentView(contentView);
        Window window = getWindow();
        // getWindow can return null, hence the check; the transparent background leaves only the
        // inflated layout visible, and the attributes make the window screen-wide while its height
        // follows the content.
        if (window!=null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params= window.getAttributes();
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width=ViewGroup.LayoutParams.MATCH_PARENT;
            // The cast holds because getAttributes returns a WindowManager.LayoutParams;
            // setAttributes is what makes the changed sizes take effect.
            window.setAttributes((WindowManager.LayoutParams) params);
        }
    }

    public void setCustomTitle(String s){
        title.setText(s);
    }

    public void setCustomMessage(String s){
        message.setText(s);
    }

    public void setButtonText(String s){
        btnOk.setText(s);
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
            case R.id.btn_ok:
                // The listener runs first, and the dialog closes whether or not one is set.
                if (listener != null){
                    listener.onButtonClick();
                }
                this.dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Skipping the super call is what keeps the dialog open when back is disabled.
        if (isBackEnable){
            super.onBackPressed();
        }
    }

    public interface OnWindowAlertListener{
        void onButtonClick();
    }

}
