/*
 * Invite prompt with a confirm text, a close icon and a checkbox. Confirm notifies
 * OnWindowAlertListener and closes, close only closes, and the checkbox writes a preference
 * straight away.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.utils.SPUtil;

public class DialogInviteFriend extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private Context context;
    private OnWindowAlertListener listener;

    private TextView btnConfirm;
    private ImageView btnCancel;
    private CheckBox checkBox;

    public DialogInviteFriend(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_invite_friend, null);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);
        checkBox = view.findViewById(R.id.checkbox);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        setContentView(view);
    }

    /**
     * A single listener is kept; the latest call wins.
     */
    public void setWindowListener(OnWindowAlertListener listener) {
        this.listener = listener;
    }

    public void updateWindowListener(OnWindowAlertListener listener) {
        this.listener = null;
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value is stored inverted: checking the box saves show_invite_tip = false in the
        // app_data preferences, and unchecking saves true. Each toggle is written at once, whether
        // or not the dialog is later confirmed.
        SPUtil.save(context, "app_data", "show_invite_tip", !isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (listener != null) {
                    listener.onInviteConfirmClick();
                }
                this.dismiss();
                break;
            // Closing does not notify the listener.
            case R.id.btn_cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnWindowAlertListener {
        void onInviteConfirmClick();
    }
}
