// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the layout as its listener sees it.
package com.scwang.smartrefresh.layout.api;

/**
 * Only finishRefresh of SmartRefreshLayout's RefreshLayout is here.
 */
public interface RefreshLayout {
    /** Ends a refresh started by a pull down. */
    void finishRefresh();
}
