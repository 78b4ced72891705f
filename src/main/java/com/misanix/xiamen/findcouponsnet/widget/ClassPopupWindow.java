/*
 * Shows a full-width popup holding a grid of category names and reports which cell was tapped.
 * Both constructors run initWindow, which inflates the layout, binds the inner GridAdapter to
 * titleList and registers the window itself as the grid's click listener. onItemClick then closes
 * the window and passes the tapped position to any registered OnWindowItemClickListener. Entries
 * are copied into titleList once at construction, so adding or removing items in the caller's list
 * later does not change the grid.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class ClassPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{

    private View contentView;
    private OnWindowItemClickListener listener;
    private Activity mContext;
    private GridView mGridView;
    /**
     * Filled only by the list constructor; with the attrs constructor it stays empty and the grid
     * shows no cells.
     */
    private List<CategoryBean> titleList = new ArrayList<>();

    public ClassPopupWindow(Activity context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWindow(context);
    }

    public ClassPopupWindow(Activity context, List<CategoryBean> module){
        mContext = context;
        // ArrayList.addAll throws on a null list, so module must not be null; the adapter reads
        // this list, not the caller's.
        titleList.addAll(module);
        initWindow(mContext);
    }

    public void setOnWindowItemClickListener(OnWindowItemClickListener listener){
        this.listener = listener;
    }

    private void initWindow(Activity mContext){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.add_popup_dialog,null);
        mGridView = (GridView) contentView.findViewById(R.id.gridview);
        mGridView.setAdapter(new GridAdapter());
        mGridView.setOnItemClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let a touch outside the popup close it and let
        // it take key input while shown.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));

    }

    /**
     * Acts as a toggle: a call while hidden drops the window below parent with no offset, and the
     * next call while it is showing closes it.
     */
    public void showPopupWindow(View parent){
        if (!this.isShowing()){
            this.showAsDropDown(parent,0,0);
        }else {
            this.dismiss();
        }
    }

    /**
     * Always places the window at screen x 0. When parent is GONE it goes to y 0; otherwise to
     * just below parent, e.g. a parent at screen y 300 with height 120 puts the window top at y
     * 420.
     */
    public void showAtDropDownRight(View parent){
        if (parent.getVisibility() == View.GONE) {
            this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        } else {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, location[1] + parent.getHeight());
        }
    }

    /**
     * Adapter over titleList; the item id is the position, so onItemClick positions index
     * titleList directly.
     */
    class GridAdapter extends BaseAdapter {

        public GridAdapter(){
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new cell is inflated and its text view cached in a ViewHolder tag; a recycled cell
            // reuses that holder, so findViewById runs once per cell.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_layout,null);
                holder.mText = (AppCompatTextView) convertView.findViewById(R.id.grid_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mText.setText(titleList.get(position).getName());

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The window closes before the listener runs, and closes even when no listener is set.
        this.dismiss();
        if (listener != null)
            listener.onWindowItemClick(position);
    }

    public interface OnWindowItemClickListener{
        void onWindowItemClick(int position);
    }

    static class ViewHolder{
        AppCompatTextView mText;
    }

}
