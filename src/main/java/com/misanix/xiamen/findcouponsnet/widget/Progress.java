/*
 * Keeps at most one loading dialog in a static field: show replaces any current one, dismiss
 * closes it, and the result variant turns it into a short message. That message closes itself
 * after RESULT_TIME milliseconds on the main thread. The result dialog is cut loose from the
 * static field at once, so a new show can open a fresh dialog while the old message still counts
 * down. Closing skips dialogs whose Activity is already destroyed.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;

/**
 * The one loading dialog of the app. show opens it with a message; dismiss closes it, at once or
 * after showing a result message for a moment.
 */
public class Progress extends Dialog {

    /** How long a result message stays before the dialog closes. */
    private static final long RESULT_TIME = 1500;

    /**
     * The dialog opened by show and not yet dismissed; null when there is none.
     */
    private static Progress progress;
    /**
     * Bound to the main looper, so the delayed close runs on the UI thread whichever thread posts
     * it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Context owner;
    private ProgressBar progressBar;
    private TextView message;

    private Progress(Context context) {
        super(context, R.style.DialogStyle);
        owner = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        message = (TextView) contentView.findViewById(R.id.progress_message);
        setContentView(contentView);
        if (getWindow() != null) {
            // A transparent window background, so only the layout's own drawing shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside touches don't close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the dialog with the message, replacing one already shown.
     */
    public static void show(Context context, String msg) {
        // Closing first keeps the static field from losing track of an open dialog.
        dismiss(context);
        progress = new Progress(context);
        progress.message.setText(msg);
        progress.show();
    }

    /**
     * Closes the dialog; nothing happens when none is shown. The context may be null.
     */
    public static void dismiss(Context context) {
        if (progress != null) {
            progress.close();
            progress = null;
        }
    }

    /**
     * Shows the result message in place of the loading state, then closes.
     */
    public static void dismiss(Context context, boolean success, String msg) {
        dismiss(context, success, msg, null);
    }

    /**
     * As dismiss(Context, boolean, String); the listener hears when the dialog has closed.
     */
    public static void dismiss(Context context, boolean success, String msg, final OnProgressDismissListener listener) {
        if (progress == null && context == null) {
            return;
        }
        // With none open but a context given, a new dialog is made just to show the result.
        final Progress p = progress != null ? progress : new Progress(context);
        // Detached, so a later show or dismiss leaves the result message its time.
        progress = null;
        p.progressBar.setVisibility(View.GONE);
        // Failure text is shown in a light red, success in white.
        p.message.setTextColor(success ? Color.WHITE : Color.rgb(255, 170, 170));
        p.message.setText(msg);
        if (listener != null) {
            p.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onProgressDismiss(p);
                }
            });
        }
        // A dialog taken from the field may already be up; show is skipped then.
        if (!p.isShowing()) {
            p.show();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                p.close();
            }
        }, RESULT_TIME);
    }

    /**
     * A dialog of a screen that is gone has no window left to remove.
     */
    private void close() {
        // A destroyed Activity leaves the dialog as it is, so no dismiss listener fires in that
        // case.
        if (owner instanceof Activity && ((Activity) owner).isDestroyed()) {
            return;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnProgressDismissListener {
        void onProgressDismiss(Progress dialog);
    }
}
