/*
 * Runs a keyword search on one goods platform and shows the results as a paged list, with
 * pull-down to start again and pull-up to add the next page. onCreate reads the keyword and source
 * from the intent, initView binds the adapter to dataList, and getData sends the request for the
 * current paging state. Every answer arrives in onApiResult, which merges the page into dataList.
 * onRefresh and onLoadMore only adjust pageNum, minId and isClear before calling getData, so those
 * fields carry the paging state from the request to its answer. The Pinduoduo search pages by
 * pageNum and the Taobao search by the minId cursor the server returns.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.misanix.xiamen.findcouponsnet.adapter.MainDataAdapter;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.SearchTaobaoBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.widget.ListDivider;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods found for "keyword" on the platform in "dataType", paged by pull-up; a row opens
 * DetailActivity.
 */
public class SearchResultActivity extends BaseActivity implements OnRefreshLoadMoreListener, MainDataAdapter.OnAdapterClickListener {

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.no_data_text)
    private TextView noDataText;

    private Context context;
    private UserBean user;
    private String keyword;

    /**
     * 数据类型：1：淘宝 2：拼多多
     */
    private int dataType = 2;

    /**
     * Page index for the Pinduoduo search, starting at 1; onLoadMore raises it before the request
     * and a failed answer lowers it again.
     */
    private int pageNum = 1;
    /**
     * Rows asked for per request, for both sources.
     */
    private int pageSize = 20;
    /**
     * Taobao pages by this cursor from the last response instead of pageNum.
     */
    private String minId = "1";
    /**
     * When true, the next non-empty page replaces dataList instead of being appended.
     */
    private boolean isClear = false;

    /**
     * The one list handed to the adapter in initView; it is changed in place and passed back
     * through refreshData, so it must stay the same list object.
     */
    private List<MainDataBean> dataList = new ArrayList<>();
    private MainDataAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ViewUtils.inject(this);
        context = this;
        user = App.getUser(context);

        Bundle bundle = getIntent().getExtras();
        keyword = (String) bundle.getSerializable("keyword");
        // Zero means no source was passed, and the default is kept.
        int type = bundle.getInt("dataType", 0);
        if (type > 0) {
            dataType = type;
        }
        setTitle(keyword);

        initView();
        // Only the first search shows the progress dialog; later refreshes and pages rely on the
        // layout's own animations, and a successful answer dismisses it.
        Progress.show(context, "搜索中");
        getData();
    }

    private void initView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MainDataAdapter(this, dataList);
        adapter.setAdapterClickListener(this);
        recyclerView.addItemDecoration(new ListDivider(context, LinearLayoutManager.VERTICAL, R.dimen.border_height, R.color.border_color));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Any dataType other than 1 or 2 sends nothing, and the layout's animation is then never
     * finished.
     */
    private void getData() {
        // A missing user is sent as id 0; no category and no sort type are sent.
        switch (dataType) {
            case 1:
                // Taobao gets the minId cursor where Pinduoduo gets pageNum.
                HttpApi.searchTaobaoGoods(this, user != null ? user.getId() : 0L, keyword, -1, -1, minId, pageSize);
                break;
            case 2:
                HttpApi.searchPddGoods(this, user != null ? user.getId() : 0L, keyword, -1, -1, pageNum, pageSize);
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean returnBean, int requestFlag) {
        // Both are ended on every answer, since either a refresh or a load-more may be the one
        // waiting.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (success) {
            Progress.dismiss(context);
            List<MainDataBean> list = null;
            switch (type) {
                case SEARCH_TAOBAO_GOODS:
                    SearchTaobaoBean taobaoBean = (SearchTaobaoBean) returnBean.getData();
                    // Kept for the next load-more; onRefresh puts it back to "1".
                    minId = taobaoBean.getMinId();
                    list = taobaoBean.getGoodsList();
                    break;
                case SEARCH_PDD_GOODS:
                    // For this search the answer's data is the list itself.
                    list = (List<MainDataBean>) returnBean.getData();
                    break;
            }
            // An empty page keeps the rows already shown.
            if (list != null && list.size() > 0) {
                if (isClear) {
                    isClear = false;
                    dataList.clear();
                }
                dataList.addAll(list);
                adapter.refreshData(dataList);
            }
            // The no-data text shows only while dataList is empty; an empty page after rows were
            // loaded leaves them and hides it.
            noDataText.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            // A failed next page is asked for again by the next load-more.
            if (pageNum > 1) pageNum--;
            App.showApiAlert(context, returnBean, "搜索失败");
        }
    }

    @Override
    public void onAdapterItemClick(MainDataBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainDataBean", bean);
        IntentUtil.getInstance().jumpDetail(this, DetailActivity.class, bundle, false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Example: with pages 1 and 2 shown, pull-up asks for page 3, and a failure sets pageNum
        // back to 2. For Taobao pageNum still rises but only minId is sent.
        isClear = false;
        pageNum++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        isClear = true;
        pageNum = 1;
        // "1" is the starting cursor, so a refresh reads Taobao from the top again.
        minId = "1";
        getData();
    }

    /** 左侧返回按钮；标题为搜索词，在onCreate中设置 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        // Empty because onCreate already sets the keyword as the title.
        return "";
    }
}
