// Stand-in for CommonAdapter's IViewGroupAdapter: gives VGUtil the number of items and a view per item.
package com.mcxtzhang.commonadapter.viewgroup.adapter.base;

import android.view.View;
import android.view.ViewGroup;

public interface IViewGroupAdapter {
    int getCount();

    /** Makes the view of the item at position, to be added to parent. */
    View getView(ViewGroup parent, int position);
}
