/*
 * Fills the order-detail views once from the QueryBean passed in the intent; nothing is requested
 * from the server.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.QueryBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;

/**
 * 订单详情：the order found by QueryOrderActivity ("queryBean").
 */
public class QueryResultActivity extends BaseActivity {

    @ViewInject(R.id.order_sn)
    private TextView orderSnTv;

    @ViewInject(R.id.goods_image)
    private ImageView goodsImage;

    @ViewInject(R.id.goods_name)
    private TextView goodsNameTv;

    @ViewInject(R.id.order_time)
    private TextView orderTimeTv;

    @ViewInject(R.id.order_amount)
    private TextView orderAmountTv;

    @ViewInject(R.id.order_benefit)
    private TextView orderBenefitTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_result);
        ViewUtils.inject(this);

        // The extra is required; without it bean is null and the first setText throws.
        QueryBean bean = (QueryBean) getIntent().getSerializableExtra("queryBean");
        orderSnTv.setText("订单号:" + bean.getOrderSN());
        ImageUtil.showImage(this, bean.getGoodsThumbnailUrl(), goodsImage);
        goodsNameTv.setText(bean.getGoodsName());
        orderTimeTv.setText("下单日期:" + TimeUtil.getDateInYD(bean.getOrderCreateTime()));
        // The spend is shown as the bean gives it, without getFormatPrice, unlike the earnings
        // line below.
        orderAmountTv.setText("消费 ¥" + bean.getOrderAmount());
        orderBenefitTv.setText("预估收益 ¥" + StringUtil.getFormatPrice(bean.getBasicsAmount() + bean.getRewardAmount()));
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "订单详情";
    }
}
