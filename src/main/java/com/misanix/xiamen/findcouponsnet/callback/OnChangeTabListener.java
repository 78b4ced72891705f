/*
 * A one-method callback a fragment uses to ask its host screen to switch tabs.
 */
package com.misanix.xiamen.findcouponsnet.callback;

/**
 * Asks the main screen to show one of its tabs (0 home, 1 welfare, 2 share, 3 mine).
 */
public interface OnChangeTabListener {
    void onChangeTab(int tabIndex);
}
