/*
 * Draws dividers in a RecyclerView: getItemOffsets reserves size pixels after every item, and
 * onDraw paints that reserved strip. The colour is read once from resources in the constructor.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider of a given thickness and colour after each item: below it in a VERTICAL list, to its
 * right in a HORIZONTAL one.
 */
public class ListDivider extends RecyclerView.ItemDecoration {
    private int orientation;
    private int size;
    private Paint paint = new Paint();

    public ListDivider(Context context, int orientation, int sizeDimenRes, int colorRes) {
        this.orientation = orientation;
        // Converted to whole pixels, so the offset and the drawn strip use the same number.
        size = context.getResources().getDimensionPixelSize(sizeDimenRes);
        paint.setColor(context.getResources().getColor(colorRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than LinearLayoutManager.VERTICAL is handled as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider fills the offset left by getItemOffsets.
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The decorated bottom includes the offset. With a child ending at 100 and size 2
                // it is 102, so the strip covers 100 to 102.
                int bottom = manager.getDecoratedBottom(child);
                c.drawRect(child.getLeft(), bottom - size, child.getRight(), bottom, paint);
            } else {
                // Same as the vertical case on the x axis: right minus size is the child's own
                // right edge.
                int right = manager.getDecoratedRight(child);
                c.drawRect(right - size, child.getTop(), right, child.getBottom(), paint);
            }
        }
    }
}
