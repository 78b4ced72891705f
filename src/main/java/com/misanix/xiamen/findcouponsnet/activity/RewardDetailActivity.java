/*
 * Shows the signed-in user's task rewards as a paged list under a header holding the total.
 * onResume and pull-to-refresh ask for page 1 and mark the list for replacement, while load-more
 * asks for the next page and appends to it. Every request goes out through getData and every
 * answer comes back to onApiResult. pageNum, isClear and dataList are shared between these
 * callbacks, and onApiResult steps pageNum back when a next page fails or comes back empty, so the
 * same page is asked for again.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.misanix.xiamen.findcouponsnet.bean.TaskCompletionBean;
import com.misanix.xiamen.findcouponsnet.bean.TaskRewardBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.ListDivider;

import java.util.ArrayList;
import java.util.List;

public class RewardDetailActivity extends BaseActivity implements OnRefreshLoadMoreListener, View.OnClickListener {

    @ViewInject(R.id.total_reward)
    private TextView totalReward;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    private View headView;

    private Context context;

    private RewardAdapter adapter;

    /**
     * 分页当前页
     */
    private int pageNum = 1;

    /**
     * 分页每页条数
     */
    private int pageSize = 10;

    /**
     * Set when the next result with rows should replace the rows already shown rather than be
     * appended to them; it is cleared once such a result has been applied.
     */
    private boolean isClear = false;

    /**
     * Rows gathered across pages; this same list is handed to the adapter on each update.
     */
    private ArrayList<TaskRewardBean> dataList = new ArrayList<>();

    private UserBean user;

    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "奖励明细";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);

        ViewUtils.inject(this);

        context = this;

        // getData reads this user's id and token with no null check, so a user must be signed in
        // before this screen opens.
        user = App.getUser(this);

        initHeadView();

        initView();
    }

    /**
     * 初始化头布局
     */
    private void initHeadView() {
        headView = LayoutInflater.from(context).inflate(R.layout.header_reward, null, false);
        // Binds the annotated fields against the inflated header as well, so fields whose ids live
        // in header_reward, like total_reward, get bound.
        ViewUtils.inject(this, headView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(layoutParams);

        // Placeholder total shown until the first answer arrives.
        totalReward.setText("\u00a50.0");
    }

    private void initView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new ListDivider(context, LinearLayoutManager.VERTICAL, R.dimen.border_height, R.color.border_color));

        adapter = new RewardAdapter(context);
        adapter.setHeadView(headView);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen, for example back from
        // GetRewardActivity, so the list is rebuilt from page 1 each time.
        isClear = true;
        pageNum = 1;
        pageSize = 10;
        getData();
    }

    private void getData() {
        // The answer arrives later in onApiResult, with the paging values current at call time.
        HttpApi.getTaskCompletionList(this, user.getId(), user.getAccessToken(), pageNum, pageSize);
    }

    @Override
    @OnClick({
            R.id.btn_get_reward
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_reward:
                IntentUtil.getInstance().jumpDetail(context, GetRewardActivity.class, null, false);
                break;
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, ApiEnum apiEnum, ReturnBean returnBean, int requestFlag) {
        // Stops both indicators before anything else, so the early returns below still end the
        // spinner.
        finishRefresh();
        TaskCompletionBean data;
        if (isSuccess) {
            switch (apiEnum) {
                case GET_TASK_COMPLETION_LIST:
                    data = (TaskCompletionBean) returnBean.getData();
                    if (data == null) return;
                    // The * 1.0 keeps the division by 100 in floating point: a total of 1234
                    // becomes 12.34, not 12, before StringUtil formats it.
                    totalReward.setText("\u00a5" + StringUtil.getFormatPrice(data.getTotalAmount() * 1.0 / 100));
                    List<TaskRewardBean> finishList = data.getFinishList();
                    // The old rows stay and isClear stays set until a page with rows arrives; an
                    // empty next page is asked for again by the next load-more.
                    if (finishList == null || finishList.size() == 0) {
                        if (pageNum > 1) pageNum--;
                        return;
                    }
                    // On a refresh, old rows are dropped only now that a page with rows has
                    // arrived, so a failed or empty refresh leaves the old list on screen.
                    if (isClear) {
                        dataList.clear();
                        isClear = false;
                    }
                    dataList.addAll(finishList);

                    adapter.refreshData(dataList);
                    break;
            }
        } else if (pageNum > 1) {
            // A failed next page is asked for again by the next load-more.
            pageNum--;
        }
    }

    private void finishRefresh() {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Trace: after page 1 this asks for page 2; if page 2 is empty, onApiResult sets pageNum
        // back to 1, and the next load-more asks for page 2 again.
        isClear = false;
        pageNum++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Same reset as onResume, except that pageSize is left as it is.
        isClear = true;
        pageNum = 1;
        getData();
    }
}
