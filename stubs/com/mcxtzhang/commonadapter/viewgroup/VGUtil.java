// Stand-in for CommonAdapter's VGUtil: fills a ViewGroup with one view per item of an adapter.
package com.mcxtzhang.commonadapter.viewgroup;

import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.viewgroup.adapter.base.IViewGroupAdapter;

public class VGUtil {

    private final ViewGroup parent;
    private final IViewGroupAdapter adapter;

    public VGUtil(ViewGroup parent, IViewGroupAdapter adapter) {
        this.parent = parent;
        this.adapter = adapter;
    }

    /** Removes all children of the parent and adds a view for each current item. */
    public VGUtil bind() {
        parent.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            parent.addView(adapter.getView(parent, i));
        }
        return this;
    }
}
