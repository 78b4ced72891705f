/*
 * Lists orders as rows showing the order number, thumbnail, order and settlement dates, title,
 * status label, amount spent and settlement amount. The list comes in through the constructor and
 * is replaced by refreshData. One OnItemClickListener receives row taps and long presses on the
 * order number and on the title, each with the bound order and its index. Every bind sets each
 * field's text, and the settlement date's visibility, so a recycled row shows only its current
 * order.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.OrderBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;

import java.util.ArrayList;

public class TaoYouDingDanAdapter extends RecyclerView.Adapter<TaoYouDingDanAdapter.ViewHolder>{
    /**
     * Held by reference from the constructor or refreshData; a null list makes getItemCount return
     * 0.
     */
    private ArrayList<OrderBean> dataList;
    private Activity activity;
    private LayoutInflater mInflater;
    private LinearLayout.LayoutParams params;

    private OnItemClickListener mOnItemClickListener;

    //头部View
    private View mHeadView  = null;

    public TaoYouDingDanAdapter(Activity activity,ArrayList<OrderBean> beans){
        this.activity = activity;
        dataList=beans;
        mInflater = LayoutInflater.from(activity);
        // For a 1080 px screen and a 40 px dimension: (1080 - 40) / 3 = 346.67, truncated to a 346
        // px square.
        int width = (int) ((ScreenUtil.getScreenWidth(activity)-activity.getResources().getDimension(R.dimen.x40))/ 3);
        params = new LinearLayout.LayoutParams(width, width);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * 描述：设置OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    /**
     * Returns the layout position, less one only when a header view is set.
     */
    public int getRelalPosition(RecyclerView.ViewHolder holder){
        int position = holder.getLayoutPosition();
        return mHeadView != null?position-1:position;
    }

    public void refreshData(ArrayList<OrderBean> beans){
        dataList = beans;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= mInflater.inflate(R.layout.adapter_tao_you_ding_dan, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Index and bean are captured as final, so the listeners below report the order this row
        // showed when it was bound.
        final int pos=getRelalPosition(holder);
        final OrderBean bean=dataList.get(pos);
        //头部信息
        holder.dingDanHao.setText("订单号:" + bean.getOrderSN());
        //设置商品图片
        holder.shangPinImage.setLayoutParams(params);
        ImageUtil.showImage(activity, bean.getGoodsThumbnailUrl(), holder.shangPinImage);
        //下单日期
        holder.xiaDanRiQi.setText(TimeUtil.getDateInYD(bean.getOrderCreateTime()));
        //商品名称
        holder.shangPinTitle.setText(bean.getGoodsName());
        //结算日期
        holder.jieSuanRiQi.setText(TimeUtil.getDateInYD(bean.getOrderUpdateTime()));
        // A non-positive update time hides the settlement date; this runs before the status switch
        // so that statuses 4 and 7 can hide it afterwards.
        if(bean.getOrderUpdateTime()<=0){
            holder.jieSuanRiQi.setVisibility(View.GONE);
        }else {
            holder.jieSuanRiQi.setVisibility(View.VISIBLE);
        }
        //订单状态
        switch (bean.getOrderStatus()) {
            case 1: //已成团
                holder.orderState.setText("已成团");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.main_text_color));
                break;
            case 2: //确认收货
                holder.orderState.setText("确认收货");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.main_text_color));
                break;
            case 3: //审核成功
                holder.orderState.setText("审核成功");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.main_text_color));
                break;
            case 4: //审核失败
                holder.jieSuanRiQi.setVisibility(View.GONE);
                holder.orderState.setText("审核失败");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.text_grey));
                break;
            case 5: //已到账
                holder.orderState.setText("已到账");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.main_text_color));
                break;
            case 6: //订单付款
                holder.orderState.setText("订单付款");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.main_text_color));
                break;
            case 7: //订单失效
                holder.jieSuanRiQi.setVisibility(View.GONE);
                holder.orderState.setText("订单失效");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.main_text_color));
                break;
            case 8: //已到账
                holder.orderState.setText("已到账");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.main_text_color));
                break;
            case 9: //确认收货
                holder.orderState.setText("确认收货");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.main_text_color));
                break;
            default: // a recycled row keeps no other order's state
                holder.orderState.setText("");
                holder.jieSuanJinE.setTextColor(activity.getResources().getColor(R.color.main_text_color));
                break;
        }
        //消费金额
        holder.xiaoFeiJinE.setText("消费 ¥" + bean.getOrderAmount());
        //结算金额
        holder.jieSuanJinE.setText("¥" + StringUtil.getFormatPrice(bean.getBasicsAmount()+bean.getRewardAmount()));


        // Long-pressing the order number reports onCopyCommidityId; returning true marks the long
        // press as consumed.
        holder.dingDanHao.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onCopyCommidityId(bean,pos);
                }
                return true;
            }
        });

        // Long-pressing the title reports onCopyCommidityTitle with the same bound order and
        // index.
        holder.shangPinTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onCopyCommidityTitle(bean,pos);
                }
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onAdapterItemClick(bean,pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Without a header the count is the list size; with one, one more row is added, giving 1
        // even for an empty or null list.
        if(mHeadView==null){
            return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
        }else {
            return dataList != null && dataList.size() > 0 ? dataList.size() + 1 : 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView dingDanHao;
        private TextView xiaDanRiQi;
        private ImageView shangPinImage;
        private TextView shangPinTitle;
        private TextView orderState;
        private TextView jieSuanRiQi;
        private TextView xiaoFeiJinE;
        private TextView jieSuanJinE;

        /**
         * Looks up each field once per holder, so binding only sets values.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            dingDanHao = (TextView) itemView.findViewById(R.id.ding_dan_hao);
            xiaDanRiQi= (TextView) itemView.findViewById(R.id.xia_dan_ri_qi);
            shangPinImage= (ImageView) itemView.findViewById(R.id.shang_pin_image);
            shangPinTitle = (TextView) itemView.findViewById(R.id.shang_pin_title);
            orderState = (TextView) itemView.findViewById(R.id.order_state);
            jieSuanRiQi = (TextView) itemView.findViewById(R.id.jie_suan_ri_qi);
            xiaoFeiJinE = (TextView) itemView.findViewById(R.id.xiao_fei_jin_e);
            jieSuanJinE = (TextView) itemView.findViewById(R.id.jie_suan_jin_e);

        }
    }

    /**
     * item点击事件的接口
     */
    public interface OnItemClickListener {
        void onAdapterItemClick(OrderBean bean,int postion);
        void onCopyCommidityId(OrderBean bean,int postion);
        void onCopyCommidityTitle(OrderBean bean,int postion);
    }
}
