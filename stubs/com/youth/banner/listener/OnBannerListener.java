// Stand-in for Banner 1.x's OnBannerListener: told of a tap on a page.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** A tap on the page at this 0-based position. */
    void OnBannerClick(int position);
}
