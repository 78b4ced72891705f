/*
 * Measures an ImageView with the width constraint in both directions.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height always equals its measured width.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for height too: an exact 300-pixel width gives a 300 by 300
        // view.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
