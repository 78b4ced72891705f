/*
 * Popup that lets the user pick a search source. The caller sets the current source with
 * setDataType, shows the window under an anchor view, and hears the pick through the listener. A
 * tap recolours the two entries, dismisses the window and only then calls the listener, so the
 * listener sees the window already closed.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;

/**
 * Drop-down choice of the search data source: 1 淘宝, 2 拼多多. The current source is shown in
 * the theme colour. A tap closes the window, then reports the chosen source.
 */
public class SearchInputWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Kept to read colours when the source changes.
     */
    private Context context;
    private TextView taobaoText;
    private TextView pddText;
    private OnWindowClickListener listener;

    public SearchInputWindow(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.window_search_input, null);
        taobaoText = contentView.findViewById(R.id.source_taobao);
        pddText = contentView.findViewById(R.id.source_pdd);
        taobaoText.setOnClickListener(this);
        pddText.setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // As in ClassPopupWindow: focusable and outside-touchable, with a transparent background so
        // an outside tap or back dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
    }

    public void setWindowListener(OnWindowClickListener listener) {
        this.listener = listener;
    }

    public void setDataType(int dataType) {
        // Any value other than 1 or 2 leaves both entries in text_black.
        taobaoText.setTextColor(context.getResources().getColor(dataType == 1 ? R.color.main_text_color : R.color.text_black));
        pddText.setTextColor(context.getResources().getColor(dataType == 2 ? R.color.main_text_color : R.color.text_black));
    }

    /**
     * This toggles: calling it while the window is showing dismisses it instead.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // Drops down below the parent, aligned to its left edge, with no offset.
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click not from source_taobao counts as source 2, so pddText lands here.
        int dataType = v.getId() == R.id.source_taobao ? 1 : 2;
        // Recolours before the callback, so the window shows the new source if it is opened again.
        setDataType(dataType);
        this.dismiss();
        if (listener != null) {
            listener.onSourceTypeClick(dataType);
        }
    }

    public interface OnWindowClickListener {
        void onSourceTypeClick(int dataSourceId);
    }
}
