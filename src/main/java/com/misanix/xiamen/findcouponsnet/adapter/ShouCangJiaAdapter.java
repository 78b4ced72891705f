/*
 * Shows saved products as a grid of cards, with an optional header row and footer row. Each card
 * shows a selection icon, image, platform-tagged title, discounted and original prices, sales,
 * coupon value and share benefit. Callers replace the list with refreshData and register one
 * listener that hears card taps and selection-icon taps, along with the card's data index. Header
 * and footer take the first and last adapter positions, so getItemCount, getItemViewType and
 * getRelalPosition all shift indexes to account for them. onAttachedToRecyclerView makes those two
 * rows span the full grid width.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.PddUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ShouCangJiaAdapter extends RecyclerView.Adapter <ShouCangJiaAdapter.ViewHolder>{

    /**
     * Starts empty so getItemCount works before any refresh; refreshData replaces it with the
     * caller's list, which may be null.
     */
    private List<MainDataBean> dataList = new ArrayList<>();
    private static final String TAG = "ShouCangJiaAdapter";
    private Activity activity;
    private LayoutInflater mInflater;   //LayoutInflater实例
    private OnAdapterItemClickListener onAdapterItemClickListener;
    private LinearLayout.LayoutParams params ;

    //RecyclerView的三类Item
    public static final int TYPE_ITEM   = 0;    //普通Item
    public static final int TYPE_HEADER = 1;    //头部Item
    public static final int TYPE_FOOTER = 2;    //底部Item



    //头部View / 底部View
    private View mHeadView  = null;
    /**
     * Header and footer each count at most once; a non-null value adds one row at the start or at
     * the end.
     */
    private View mFooterView= null;

    public ShouCangJiaAdapter(Activity activity){
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        // Splits the screen width, minus the dimension, across three columns: a 1080 px screen
        // with a 150 px dimension gives (1080 - 150) / 3 = 310, truncated to int.
        int width = (int)((ScreenUtil.getScreenWidth(activity)-activity.getResources().getDimension(R.dimen.x150))/3);
        params = new LinearLayout.LayoutParams(width,width);

    }

    public void refreshData(List<MainDataBean> beans){
        // The caller's list is held by reference, and a full notifyDataSetChanged rebinds every
        // row, including header and footer.
        dataList = beans;
        notifyDataSetChanged();
    }

    /**
     * 描述：选择事件的接口
     */
    public interface OnAdapterItemClickListener {
        void onAdapterItemClick(int postion, MainDataBean bean);
        void onSelectButtonClick(int postion, MainDataBean bean);
    }

    /**
     * 描述：设置OnAdapterItemClickListener
     */
    public void setAdapterListener(OnAdapterItemClickListener listener){
        this.onAdapterItemClickListener = listener;
    }

    //添加头部Item
    public void setHeadView(View headView){
        mHeadView = headView;
        // Reports the header as a new row at position 0, which moves every item down by one.
        notifyItemInserted(0);
    }

    //添加底部Item
    public void setFooterView(View footerView){
        // A second footer is ignored and the first one stays.
        if (mFooterView != null) return;
        mFooterView = footerView;
        // The insertion is reported after the assignment, so getItemCount already includes the
        // footer and its last index is the footer's position.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        //Item数量 = dataList的个数 + 头部View个数（0/1） + 底部View个数（0/1）;
        if (mHeadView != null) {
            if (mFooterView != null) {
                // Empty or null data still yields the header and footer rows: both set with three
                // items gives 5, and both set with no items gives 2.
                return dataList != null && dataList.size() > 0 ? dataList.size() + 2 : 2;
            }
            return dataList != null && dataList.size() > 0 ? dataList.size() + 1 : 1;
        } else if (mFooterView != null) {
            return dataList != null && dataList.size() > 0 ? dataList.size() + 1 : 1;
        } else {
            return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header is at 0, footer at the last index and items in between: with both set and three
        // items, positions 0 to 4 map to header, item, item, item, footer.
        if(mHeadView != null){          //-----有 头部 View
            if(position == 0){          //-----位置为 0  头部 View 的 位置
                return TYPE_HEADER;     //-----返回头部类型
            }else{
                //------有 底部 View
                if(mFooterView != null){
                    if(position == getItemCount()-1){   //------底部View 的 位置
                        return TYPE_FOOTER;
                    }else{
                        return TYPE_ITEM;
                    }
                }else{      //-----没有 底部 View
                    return TYPE_ITEM;
                }
            }
        }else if (mFooterView != null) {    //-----没有 头部 View + 有 底部 View
            if (position == getItemCount() - 1) { // 底部View 的 位置
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {                            //-----都没有
            return TYPE_ITEM;
        }
    }

    /**
     * Converts a layout position to a dataList index by dropping the header slot; layout position
     * 3 with a header reads dataList index 2.
     */
    public int getRelalPosition(RecyclerView.ViewHolder holder){
        int position = holder.getLayoutPosition();
        return mHeadView != null?position-1:position;
    }


    @Override
    public ShouCangJiaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer views are wrapped directly instead of inflating the card layout.
        if(mHeadView != null && viewType == TYPE_HEADER){
            return new ViewHolder(mHeadView);
        }
        if(mFooterView != null && viewType == TYPE_FOOTER){
            return new ViewHolder(mFooterView);
        }

        View layout = mInflater.inflate(R.layout.adapter_shou_cang_jia, parent, false);    //item布局
        ViewHolder holder = new ViewHolder(layout);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        // Header and footer rows carry no data, so binding stops before dataList is touched.
        if(getItemViewType(pos) == TYPE_HEADER || getItemViewType(pos) == TYPE_FOOTER) return;
        // Computed once and captured by both listeners below, so they report the index this row
        // held when it was bound.
        final int position=getRelalPosition(holder);

        final MainDataBean bean =dataList.get(position);
        if(bean==null) return;

        // Both branches set the icon, so a recycled card shows the current item's selection state.
        if(bean.isSelect()){
            holder.itemSelectState.setImageResource(R.mipmap.icon_item_selected);
        }else {
            holder.itemSelectState.setImageResource(R.mipmap.icon_item_normal);
        }
        //设置Image
        holder.itemImage.setLayoutParams(params);
        ImageUtil.showImageWithoutTransition(activity,bean.getImageUrl(),holder.itemImage);
        //设置商品名称
        StringUtil.setImageTextView(activity,holder.itemName,bean.getCommodityTitle(),getTypeImageId(bean.getSonPlatform()));
        //设置券后价
        String quanhouPrice=StringUtil.getFormatPrice(bean.getDiscountPrice());
        holder.itemQuanHouJia.setText("¥"+quanhouPrice);
        //设置原来价格
        String yuanjiaPrice= StringUtil.getFormatPrice(bean.getOriginalPrice());
        holder.itemYuanJia.setText("¥"+yuanjiaPrice);
        //设置销量
        holder.itemXiaoLiang.setText("销量:"+bean.getSaleCount());
        //设置优惠券面值
        int couponAmount=(int)bean.getCouponAmount();
        holder.itemQuanZhi.setText(couponAmount+"元券");
        //设置利益额度
        holder.itemBenefit.setText(PddUtil.getShareBenefitString(bean));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAdapterItemClickListener !=null){
                    onAdapterItemClickListener.onAdapterItemClick(position,bean);
                }
            }
        });

        // Taps on the selection icon go to onSelectButtonClick; the adapter only reads isSelect,
        // so changing it and refreshing is up to the listener.
        holder.itemSelectState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAdapterItemClickListener !=null){
                    onAdapterItemClickListener.onSelectButtonClick(position,bean);
                }
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches; any other manager, or none, skips this.
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer fill the whole row, while each card takes one span, so
                    // with three spans a row holds three cards.
                    return (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) ? gridManager
                            .getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Maps the platform code to a title badge icon; codes other than 1, 2 and 4 return 0.
     */
    private int getTypeImageId(int type){
        switch (type) {
            case 1://拼多多
                return R.mipmap.icon_title_pin_duo_duo;
            case 2://淘宝
                return R.mipmap.icon_title_tao_bao;
            case 4://天猫
                return R.mipmap.icon_title_tian_mao;
            default:
                return 0;
        }
    }

    /**
     * One holder class serves header, footer and card rows; header and footer views may lack these
     * ids, which is why the strike-through below checks for null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView itemSelectState;
        private ImageView itemImage;
        private TextView itemName;
        private TextView itemYuanJia;
        private TextView itemXiaoLiang;
        private TextView itemQuanHouJia;
        private TextView itemQuanZhi;
        private TextView itemBenefit;

        public ViewHolder(View v){
            super(v);
            itemSelectState=(ImageView)v.findViewById(R.id.select_state);
            itemImage = (ImageView)v.findViewById(R.id.item_image);
            itemName=(TextView)v.findViewById(R.id.item_title);
            itemYuanJia=(TextView)v.findViewById(R.id.item_yuan_jia);
            itemXiaoLiang=(TextView)v.findViewById(R.id.item_xiao_liang);
            itemQuanHouJia=(TextView)v.findViewById(R.id.item_quan_hou_jia);
            itemQuanZhi=(TextView)v.findViewById(R.id.item_quan_zhi);
            itemBenefit=(TextView)v.findViewById(R.id.item_benefit);
            if(itemYuanJia!=null) itemYuanJia.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }


}
