/*
 * Collapsible text: setMaxLine fixes the collapsed height, setExpandText puts text in at that
 * height, and each tap swaps between it and unlimited lines.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text that shows at most maxLine lines, ending in an ellipsis, until it is tapped; a tap expands
 * it to full length and the next tap collapses it again. New text starts collapsed.
 */
public class ExpandTextView extends TextView implements View.OnClickListener {
    /**
     * Until setMaxLine is called this is Integer.MAX_VALUE, so taps change nothing.
     */
    private int maxLine = Integer.MAX_VALUE;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        setMaxLines(maxLine);
    }

    public void setExpandText(String text) {
        setMaxLines(maxLine);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        // With maxLine 3, a first tap sees 3 and lifts the limit; the next tap sees MAX_VALUE and
        // restores 3.
        setMaxLines(getMaxLines() == maxLine ? Integer.MAX_VALUE : maxLine);
    }
}
