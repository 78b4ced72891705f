/*
 * Payment result popup with two mutually exclusive layouts. showSuccess shows the success layout
 * with a four-second countdown, then calls onDismissSuccess and closes. showFail shows the failure
 * layout, and after one second calls onDismissFail and closes. Both methods call show themselves,
 * so callers need no separate show call.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;

public class DialogPayResult extends Dialog {
    private Context context;
    private TextView timeTv;
    private LinearLayout failLayout;
    private LinearLayout successLayout;
    private OnWindowAlertListener listener;

    private boolean isSuccess = false;
    private BaoKuanTimer countDownTimer;

    public DialogPayResult(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    public void setWindowListener(OnWindowAlertListener listener) {
        this.listener = listener;
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_result, null);
        timeTv = view.findViewById(R.id.time);
        failLayout = view.findViewById(R.id.fail_layout);
        successLayout = view.findViewById(R.id.success_layout);
        setContentView(view);
    }

    public void showSuccess() {
        isSuccess = true;
        failLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        startTimer();
        this.show();
    }

    public void showFail() {
        isSuccess = false;
        failLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        // new Handler() binds to the calling thread's Looper, so showFail must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismissFail();
                }
                dismiss();
            }
        }, 1000);
        this.show();
    }

    private void startTimer() {
        // Runs 4000 ms in total and ticks every 1000 ms, each tick updating the seconds label.
        countDownTimer = new BaoKuanTimer(4000, 1000);
        countDownTimer.start();
    }

    /**
     * A dialog closed before the countdown ends (back key, screen gone) reports nothing later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void updateTimer(long time) {
        // Integer division truncates, so 3999 ms left shows 3 and 999 ms shows 0.
        int seconds = (int) (time / 1000);
        timeTv.setText("" + seconds);
    }

    /**
     * Inner, non-static class, so its callbacks can reach the enclosing dialog's listener, dismiss
     * and updateTimer.
     */
    public class BaoKuanTimer extends CountDownTimer {
        public BaoKuanTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onDismissSuccess();
            }
            dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateTimer(millisUntilFinished);
        }
    }

    public interface OnWindowAlertListener {
        void onDismissSuccess();
        void onDismissFail();
    }
}
