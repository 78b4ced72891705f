/*
 * Touch handling is gated by a flag, and the scroll limit is enforced after each scroll change
 * rather than before it.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, and which scrolls at most maxLength pixels once
 * a limit is set (0, the default, means no limit).
 */
public class SwipeScrollView extends ScrollView {
    private boolean scrollAble = true;
    private int maxLength;

    public SwipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, touches go on to the children and drags are not consumed here.
        return scrollAble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollAble && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (maxLength > 0 && t > maxLength) {
            // With maxLength 200, a scroll to 350 is pulled back to 200. That scrollTo calls this
            // method again with t equal to 200, which ends the loop.
            scrollTo(l, maxLength);
        }
    }
}
