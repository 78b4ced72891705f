/*
 * Draws a page indicator as a horizontal row of circles, sized from dimension resources.
 * setViewPager registers this view as the pager's page listener and requests a new layout.
 * onMeasure sizes the row from the adapter's page count, and onDraw paints the current page's dot
 * in the theme colour and the rest grey. Only onPageSelected triggers a redraw, so the highlight
 * jumps when a page is selected rather than following the scroll.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.misanix.xiamen.findcouponsnet.R;

/**
 * A row of dots, one per page of the ViewPager given to setViewPager; the current page's dot is
 * filled with the theme colour.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;
    private int gap;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getResources().getDimensionPixelSize(R.dimen.x8);
        gap = getResources().getDimensionPixelSize(R.dimen.x20);
    }

    /**
     * Call after the pager has its adapter; the dot count is read from that adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // Returns zero before setViewPager or before the pager has an adapter. onMeasure then asks
        // for zero width and onDraw draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getCount() * (radius * 2 + gap);
        // resolveSize keeps the parent's limits. With radius 8 and gap 20, three pages ask for 108
        // by 16 px.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(radius * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // The dots are centred in the view, gap pixels apart.
        float x = (getWidth() - count * (radius * 2 + gap) + gap) / 2f + radius;
        // For width 108 and three dots, the first centre is (108 - 108 + 20) / 2 + 8 = 18, then 54
        // and 90. With count 0 the loop never reads viewPager.
        for (int i = 0; i < count; i++) {
            paint.setColor(getResources().getColor(i == viewPager.getCurrentItem() ? R.color.main_theme_color : R.color.grey_ccc));
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
            x += radius * 2 + gap;
        }
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
