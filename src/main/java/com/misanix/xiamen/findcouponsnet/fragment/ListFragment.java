/*
 * Pages through the goods of one tab. The arguments supply apiCode and tabName, and initData loads
 * page 1. Pull to refresh resets to page 1 and marks the list to be replaced, while load-more
 * raises pageNum and asks again. Every result lands in onApiResult, which stops both indicators,
 * then appends the goods to dataList or replaces it, and pushes the list to the adapter. A failure
 * takes pageNum back one step. Tapping an item opens DetailActivity with that item in the bundle.
 */
package com.misanix.xiamen.findcouponsnet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.adapter.MainDataAdapter;
import com.misanix.xiamen.findcouponsnet.bean.ActivityBean;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.widget.ListDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of one tab ("tabName") of the activity page "apiCode", paged.
 */
public class ListFragment extends BaseFragment implements OnRefreshLoadMoreListener, MainDataAdapter.OnAdapterClickListener {

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    private Context context;
    private View view;
    private UserBean user;
    private String apiCode;
    private String tabName;

    /**
     * Starts at 1. onRefresh resets it to 1, onLoadMore adds one before asking, and a failure
     * takes one back. For example, a failed load of page 3 returns it to 2, and a failed refresh
     * leaves it at 1.
     */
    private int pageNum = 1;
    /**
     * Nothing compares the page length with pageSize, so the end of the list shows only as an
     * empty reply, which leaves dataList unchanged.
     */
    private int pageSize = 10;
    /**
     * When true, the next non-empty page replaces dataList instead of being appended.
     */
    private boolean isClear = false;

    /**
     * The adapter is built with this same list and later gets it again through refreshData, so it
     * is changed in place and never replaced.
     */
    private List<MainDataBean> dataList = new ArrayList<>();
    private MainDataAdapter adapter;

    public static ListFragment newInstance() {
        return new ListFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        ViewUtils.inject(this, view);
        context = getContext();
        Bundle bundle = getArguments();
        // newInstance sets no arguments, so the caller must call setArguments first; a null bundle
        // would throw here.
        apiCode = bundle.getString("apiCode");
        tabName = bundle.getString("tabName");
        // Read once, when the view is created; a later sign-in is not seen until the view is
        // rebuilt.
        user = App.getUser(context);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new MainDataAdapter(getActivity(), dataList);
        adapter.setAdapterClickListener(this);
        mRecyclerView.addItemDecoration(new ListDivider(context, LinearLayoutManager.VERTICAL, R.dimen.border_height, R.color.border_color));
        mRecyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        // The user id goes as text when there is a user and as null otherwise.
        HttpApi.getActivity(this, user != null ? String.valueOf(user.getId()) : null, apiCode, tabName, pageNum, pageSize);
    }

    @Override
    public void onApiResult(boolean success, ApiEnum api, ReturnBean<?> returnBean, int requestFlag) {
        // Both indicators stop first, on every result, whichever kind of load was running.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (success) {
            switch (api) {
                case GET_ACTIVITY:
                    ActivityBean bean = (ActivityBean) returnBean.getData();
                    // An empty page returns before isClear is used. After a refresh that found
                    // nothing, the old items stay shown and isClear stays true until the next
                    // load-more resets it.
                    if (bean == null || bean.getGoodsList() == null || bean.getGoodsList().size() == 0) {
                        return;
                    }
                    // The list is cleared only once new goods have arrived, so it is never blank
                    // while a refresh is in flight.
                    if (isClear) {
                        isClear = false;
                        dataList.clear();
                    }
                    dataList.addAll(bean.getGoodsList());
                    adapter.refreshData(dataList);
                    break;
            }
        } else {
            // A failed next page is asked for again by the next load-more.
            if (pageNum > 1) pageNum--;
            // showApiAlert can take the message from returnBean, which is null when the request
            // itself failed.
            App.showApiAlert(context, returnBean, "加载失败");
        }
    }

    @Override
    public void onAdapterItemClick(MainDataBean bean) {
        Bundle bundle = new Bundle();
        // The whole MainDataBean goes into the bundle, so it must stay Serializable.
        bundle.putSerializable("mainDataBean", bean);
        IntentUtil.getInstance().jumpDetail(getActivity(), DetailActivity.class, bundle, false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Appending now, so a clear left pending by an empty refresh is dropped.
        isClear = false;
        pageNum++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The old items stay on screen until the next non-empty page replaces them.
        isClear = true;
        pageNum = 1;
        getData();
    }
}
