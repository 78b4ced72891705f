/*
 * Shows the orders of the user's agents on Pinduoduo or Taobao in pages of ten, the platform
 * picked by tab. Selecting a tab sets orderType and starts again from page 1 with isClear set, so
 * the other platform's rows are replaced. getData picks the request by orderType, and onApiResult
 * drops answers for the tab no longer shown and merges the rest into dataList. pageNum, isClear
 * and orderType are shared by the tab, refresh and load-more handlers and must agree with the
 * request in flight.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.adapter.TaoYouDingDanAdapter;
import com.misanix.xiamen.findcouponsnet.bean.OrderBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 淘友订单：the Pinduoduo or Taobao orders of the user's agents, paged; the tabs switch between
 * the two. A long press copies the order number or the goods title.
 */
public class TaoYouDingDanActivity extends BaseActivity implements OnRefreshLoadMoreListener,
        TaoYouDingDanAdapter.OnItemClickListener, TabLayout.OnTabSelectedListener {

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.no_data_text)
    private TextView noDataText;

    private Context context;
    private UserBean user;

    /**
     * The selected tab: 0 拼多多订单, 1 淘宝订单.
     */
    private int orderType = 0;
    /**
     * Page index, starting at 1; onLoadMore raises it and a failure lowers it again.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * When true, the next page replaces dataList instead of being appended.
     */
    private boolean isClear = false;

    /**
     * Given to the adapter at construction and changed in place afterwards.
     */
    private ArrayList<OrderBean> dataList = new ArrayList<>();
    private TaoYouDingDanAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tao_you_ding_dan);
        ViewUtils.inject(this);
        context = this;
        user = App.getUser(context);
        initView();
        // The first tab is already selected when the listener is attached, so its first page is
        // asked for here.
        getData();
    }

    private void initView() {
        tabLayout.addTab(tabLayout.newTab().setText("拼多多订单"));
        tabLayout.addTab(tabLayout.newTab().setText("淘宝订单"));
        // Attached after both tabs exist, so adding them does not start a request.
        tabLayout.addOnTabSelectedListener(this);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new TaoYouDingDanAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void getData() {
        // No status, time type or month filter: every order of the platform.
        if (orderType == 0) {
            // Status, time type and month are left at 0, 0 and null, the unfiltered query.
            HttpApi.getAgentPddOrder(this, user.getId(), user.getAccessToken(), 0, 0, null, pageNum, pageSize);
        } else {
            HttpApi.getAgentTbOrder(this, user.getId(), user.getAccessToken(), 0, 0, null, pageNum, pageSize);
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean returnBean, int requestFlag) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        // An answer for the tab that is no longer selected is dropped.
        if ((type == ApiEnum.GET_AGENT_PDD_ORDER) != (orderType == 0)) {
            return;
        }
        if (success) {
            List<OrderBean> list = (List<OrderBean>) returnBean.getData();
            // Set by a refresh or a tab switch, so the rows are replaced even when the new page is
            // empty.
            if (isClear) {
                isClear = false;
                dataList.clear();
            }
            if (list != null) {
                dataList.addAll(list);
            }
            adapter.refreshData(dataList);
            noDataText.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            // A failed next page is asked for again by the next load-more.
            if (pageNum > 1) pageNum--;
            App.showApiAlert(context, returnBean, "获取订单失败");
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The position, 0 or 1, matches the order of the tabs added in initView and the meaning of
        // orderType.
        orderType = tab.getPosition();
        isClear = true;
        pageNum = 1;
        getData();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * A plain tap on an order does nothing.
     */
    @Override
    public void onAdapterItemClick(OrderBean bean, int postion) {
    }

    @Override
    public void onCopyCommidityId(OrderBean bean, int postion) {
        // The order number is turned into text before copying.
        App.copyText(String.valueOf(bean.getOrderSN()), "订单号已复制");
    }

    @Override
    public void onCopyCommidityTitle(OrderBean bean, int postion) {
        App.copyText(bean.getGoodsName(), "商品标题已复制");
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        isClear = false;
        pageNum++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        isClear = true;
        pageNum = 1;
        getData();
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "淘友订单";
    }
}
