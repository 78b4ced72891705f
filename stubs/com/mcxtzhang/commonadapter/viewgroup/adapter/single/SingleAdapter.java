// Stand-in for CommonAdapter's SingleAdapter: one item layout for every item of a list, bound by the
// subclass in onBindViewHolder. The list is read at each VGUtil.bind(), so changes to it show then.
package com.mcxtzhang.commonadapter.viewgroup.adapter.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.viewgroup.adapter.base.IViewGroupAdapter;
import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;

import java.util.List;

public abstract class SingleAdapter<T> implements IViewGroupAdapter {

    private final Context context;
    private final List<T> datas;
    private final int layoutId;

    public SingleAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        onBindViewHolder(parent, new ViewHolder(view), datas.get(position), position);
        return view;
    }

    public abstract void onBindViewHolder(ViewGroup parent, ViewHolder holder, T data, int position);
}
