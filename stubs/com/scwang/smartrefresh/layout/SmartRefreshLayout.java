// Stand-in for SmartRefreshLayout 1.x: a layout around one content view. Pulling the content down past a
// threshold while it can't scroll up asks the listener's onRefresh; pulling it up past the threshold while
// it can't scroll down asks onLoadMore. The content stays shifted until finishRefresh/finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = -1;

    private final int touchSlop;
    /** Distance the content must be shifted by to start a refresh or load. */
    private final int threshold;
    private OnRefreshLoadMoreListener listener;
    private int state = IDLE;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void finishRefresh() {
        finish(REFRESHING);
    }

    public void finishLoadMore() {
        finish(LOADING);
    }

    private void finish(int ending) {
        if (state == ending) {
            state = IDLE;
            shift(0, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        int width = 0, height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is placed and moved; SmartRefreshLayout itself also takes header
        // and footer children and shows them in the space a pull opens, while here that space
        // stays empty.
        View content = getChildAt(0);
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
    }

    /**
     * Drags are found only by intercepting touches; the library also takes nested scrolling from
     * children such as RecyclerView, which this stub does not.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null || state != IDLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && !canScroll(content, dy > 0 ? -1 : 1)) {
                    // The drag starts here so the content doesn't jump by the slop.
                    downY = ev.getY();
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildAt(0) == null || state != IDLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && !canScroll(getChildAt(0), dy > 0 ? -1 : 1)) {
                    downY = ev.getY();
                    dragging = true;
                } else if (dragging) {
                    // Half the finger's way, up to twice the threshold.
                    shift(Math.max(-2 * threshold, Math.min(2 * threshold, dy / 2)), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return true;
    }

    private void release() {
        float offset = getChildAt(0).getTranslationY();
        if (offset >= threshold && listener != null) {
            state = REFRESHING;
            shift(threshold, true);
            listener.onRefresh(this);
        } else if (offset <= -threshold && listener != null) {
            state = LOADING;
            shift(-threshold, true);
            listener.onLoadMore(this);
        } else {
            shift(0, true);
        }
    }

    private void shift(float offset, boolean animate) {
        View content = getChildAt(0);
        if (content == null) {
            return;
        }
        content.animate().cancel();
        if (animate) {
            content.animate().translationY(offset).setDuration(200).start();
        } else {
            content.setTranslationY(offset);
        }
    }

    /**
     * Whether the view, or a visible view inside it within its shown width, can still scroll in the
     * direction (-1 up, 1 down). A ViewPager keeps its other pages beside the shown one: they don't count.
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && child.getRight() > group.getScrollX()
                        && child.getLeft() < group.getScrollX() + group.getWidth() && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
