/*
 * Refreshes a MaterialAdapter with fine-grained change events instead of a full reload.
 * notifyDataChanged has DiffUtil compare the adapter's current list with the new one. It then
 * copies the new items into that same list and sends the computed inserts, removals, moves and
 * changes to the adapter.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.support.v7.util.DiffUtil;

import com.misanix.xiamen.findcouponsnet.adapter.MaterialAdapter;
import com.misanix.xiamen.findcouponsnet.bean.MaterialBean;

import java.util.ArrayList;

/**
 * @ClassName: NotifyUtil
 * @Description: Updates the material list with only the changes the adapter needs.
 */
public class NotifyUtil {
    private MaterialAdapter adapter;

    public NotifyUtil(MaterialAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * oldList is the adapter's list. Items are matched by id, and an item counts as unchanged only
     * when it is the same object. Afterwards oldList holds the items of newList and the adapter has
     * been told what changed.
     */
    public void notifyDataChanged(final ArrayList<MaterialBean> oldList, final ArrayList<MaterialBean> newList) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return oldList.get(oldPosition).getId() == newList.get(newPosition).getId();
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // This is a reference comparison: an equal but newly parsed object with the same
                // id is reported as changed and bound again.
                return oldList.get(oldPosition) == newList.get(newPosition);
            }
        });
        // The diff is already computed, so the list can be rewritten now. It must be refilled
        // before dispatch because the adapter reads it when notified. newList must be a different
        // list object, or clear would empty it too.
        oldList.clear();
        oldList.addAll(newList);
        result.dispatchUpdatesTo(adapter);
    }
}
