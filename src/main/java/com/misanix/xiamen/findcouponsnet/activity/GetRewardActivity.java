/*
 * Shows the user's task-reward balance and withdrawal history, and lets them withdraw the balance.
 * Each request goes through HttpApi with this activity as the callback and arrives in onApiResult,
 * which fills the three money labels and the paged list. Paging state is shared by pageNum,
 * pageSize and isClear. onResume, pull-to-refresh and a successful withdrawal reset to page 1 and
 * mark the list for clearing, while load-more advances the page and appends to the list.
 * setHasData switches between the list and the empty-state layout.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.adapter.RewardAdapter;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.TaskRewardBean;
import com.misanix.xiamen.findcouponsnet.bean.TaskWithdrawBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.ListDivider;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import java.util.ArrayList;
import java.util.List;

public class GetRewardActivity extends BaseActivity implements OnRefreshLoadMoreListener, View.OnClickListener {

    private Context context;
    private UserBean user;

    /**
     * Page index starting at 1, sent with each list request; onLoadMore increments it and a failed
     * list request steps it back.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * When true, the next non-empty page replaces dataList instead of being appended to it; the
     * flag is reset as soon as that page is applied.
     */
    private boolean isClear = false;

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.no_data_layout)
    private LinearLayout noDataLayout;

    @ViewInject(R.id.no_data_image)
    private ImageView noDataImage;

    @ViewInject(R.id.no_data_text)
    private TextView noDataText;

    @ViewInject(R.id.reward_amount)
    private TextView amountTv;

    @ViewInject(R.id.total_get)
    private TextView totalGet;

    @ViewInject(R.id.total_reward)
    private TextView totalReward;

    @ViewInject(R.id.ti_xian)
    private TextView tiXianBtn;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    /**
     * Holds every page loaded since the last reset; after each page the adapter is refreshed with
     * this whole list.
     */
    private ArrayList<TaskRewardBean> dataList = new ArrayList<>();
    private RewardAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_reward);
        ViewUtils.inject(this);
        context = this;
        initView();
        // The empty-state view stays visible until the first non-empty page arrives.
        setHasData(false);
        // The stored user supplies the id and access token for every request this screen sends.
        user = App.getUser(this);
    }

    private void initView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);

        // Placeholders until setMoney fills the labels from a list reply.
        amountTv.setText("¥0.00");
        totalGet.setText("¥0.00");
        totalReward.setText("¥0.00");
        tiXianBtn.setOnClickListener(this);
        noDataImage.setImageResource(R.mipmap.icon_no_data_wu_ji_fen);
        noDataText.setText("您还没有奖励提现记录哦！");

        adapter = new RewardAdapter(this);
        // The orientation passed to the constructor is replaced on the next line, which leaves a
        // vertical list.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ListDivider(context, LinearLayoutManager.VERTICAL, R.dimen.border_height, R.color.border_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from page 1 on every resume, including the first display after onCreate, keeps
        // the balance and list current after returning from another screen.
        isClear = true;
        pageNum = 1;
        pageSize = 10;
        getData();
    }

    private void getData() {
        HttpApi.getTaskRewardList(this, user.getId(), user.getAccessToken(), pageNum, pageSize);
    }

    @OnClick({R.id.ti_xian})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ti_xian:
                Progress.show(context, "请稍候");
                HttpApi.withdrawTaskReward(this, user.getId(), user.getAccessToken());
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean response, int requestFlag) {
        // Both the refresh and load-more spinners are stopped for every reply, whichever request
        // it belongs to.
        finishRefresh();
        if (success) {
            switch (type) {
                case GET_TASK_REWARD_LIST:
                    TaskWithdrawBean bean = (TaskWithdrawBean) response.getData();
                    if (bean == null) {
                        return;
                    }
                    // The amounts are updated even when the page has no rows, so the balance
                    // refreshes independently of the history.
                    setMoney(bean);
                    List<TaskRewardBean> list = bean.getWithdrawList();
                    // An empty page returns early, leaving dataList, isClear and the visible
                    // layout as they were.
                    if (list == null || list.size() == 0) {
                        return;
                    } else {
                        if (isClear) {
                            isClear = false;
                            dataList.clear();
                        }
                        dataList.addAll(list);
                        adapter.refreshData(dataList);
                        if (dataList == null || dataList.size() == 0) {
                            setHasData(false);
                        } else {
                            setHasData(true);
                        }
                    }
                    break;
                case WITHDRAW_TASK_REWARD:
                    // After a successful withdrawal, the first page is reloaded with clearing so
                    // that the balance and history include it.
                    Progress.dismiss(context, true, "提现成功");
                    pageNum = 1;
                    isClear = true;
                    getData();
                    break;
            }
        } else {
            switch (type) {
                case GET_TASK_REWARD_LIST:
                    // A failed next page is asked for again by the next load-more.
                    if (pageNum > 1) pageNum--;
                    if (dataList == null || dataList.size() == 0) {
                        setHasData(false);
                    } else {
                        setHasData(true);
                    }
                    break;
                case WITHDRAW_TASK_REWARD:
                    App.showApiAlert(context, response, "提现失败");
                    break;
            }
        }
    }

    private void setMoney(TaskWithdrawBean bean) {
        if (bean == null) {
            return;
        }
        // Amounts arrive as integers in hundredths and are divided by 100 before formatting; for
        // example, 1234 is passed on as 12.34 and shown after the yuan sign.
        amountTv.setText("¥" + StringUtil.getFormatPrice(bean.getAmount() * 1.0 / 100));
        totalGet.setText("¥" + StringUtil.getFormatPrice(bean.getTotalWithdraw() * 1.0 / 100));
        totalReward.setText("¥" + StringUtil.getFormatPrice(bean.getTotalAmount() * 1.0 / 100));
    }

    private void setHasData(boolean hasData) {
        if (hasData) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void finishRefresh() {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // isClear is reset so the fetched page is appended to dataList.
        pageNum++;
        isClear = false;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Same reset as onResume, except that pageSize keeps its current value.
        pageNum = 1;
        isClear = true;
        getData();
    }

    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "提取奖励";
    }
}
