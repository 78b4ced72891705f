// Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener: told of a pull down and of a pull up.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {
    /** The content was pulled down past the threshold at its top. */
    void onRefresh(@NonNull RefreshLayout refreshLayout);

    /** The content was pulled up past the threshold at its end. */
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
