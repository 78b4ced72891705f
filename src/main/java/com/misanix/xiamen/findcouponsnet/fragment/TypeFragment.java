/*
 * Shows one category's goods as a vertical list, fetched from a Taobao search or a Pinduoduo
 * search chosen by the dataType argument. The inflating initView reads the arguments and builds
 * the list and adapter over the shared dataList. initData, loadMore and refresh each set the
 * paging state and then call getData, whose answer comes back through onApiResult. onApiResult
 * either replaces or extends dataList, depending on isClear, and then redraws the adapter.
 */
package com.misanix.xiamen.findcouponsnet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.adapter.MainDataAdapter;
import com.misanix.xiamen.findcouponsnet.bean.CategoryBean;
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

public class TypeFragment extends BaseFragment implements MainDataAdapter.OnAdapterClickListener {

    private static final String TAG = "MainChildFragment";
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    private Context context;
    private View view;
    private MainDataAdapter adapter;
    private CategoryBean categoryBean;
    private UserBean user;

    /**
     * Page number used only by the Pinduoduo request, starting at 1.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Cursor for the Taobao request; each Taobao response replaces it, and refresh resets it to
     * "1".
     */
    private String minId = "1";
    private boolean isClear;   //是否清空原有数据
    private onRequestFinishListener requestListener;
    private int dataType = 1;    //1:淘宝  2:拼多多

    public static TypeFragment newInstance() {
        final TypeFragment fragment = new TypeFragment();
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_type, container, false);
        ViewUtils.inject(this, view);
        context = getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is missing, which matches neither branch in
            // getData, so no request is sent.
            dataType = bundle.getInt("dataType");
            categoryBean = (CategoryBean) bundle.getSerializable("categoryBean");
        }

        // May be null; getData then sends 0 as the user id.
        user = App.getUser(context);
        initView();

        pageNum = 1;
        isClear = true;
        return view;
    }

    /**
     * The same list the adapter holds, so it is cleared and appended in place rather than
     * replaced.
     */
    private List<MainDataBean> dataList = new ArrayList<>();

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new MainDataAdapter(getActivity(), dataList);
        adapter.setAdapterClickListener(this);
        ListDivider divider = new ListDivider(context, LinearLayoutManager.VERTICAL, R.dimen.border_height, R.color.border_color);
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnRequestFinishListener(onRequestFinishListener listener) {
        this.requestListener = listener;
    }

    @Override
    protected void initData() {
        // The list is still empty here, so appending the first page has the same effect as
        // replacing.
        isClear = false;
        getData();
    }

    private void getData() {
        // Without a category no request is made, so onApiResult never runs and the listener is not
        // told.
        if (categoryBean == null) {
            return;
        }
        switch (dataType) {
            case 1:
                // Taobao pages by the minId cursor, so pageNum is ignored here.
                HttpApi.searchTaobaoGoods(this, user != null ? user.getId() : 0L, null, categoryBean.getCategoryId(), -1, minId, pageSize);
                break;
            case 2:
                HttpApi.searchPddGoods(this, user != null ? user.getId() : 0L, null, categoryBean.getCategoryId(), -1, pageNum, pageSize);
                break;
        }

    }

    @Override
    public void onApiResult(boolean success, ApiEnum api, ReturnBean returnBean, int resWhat) {
        // Runs before the success check, so the listener hears about every response, good or
        // failed.
        finishRefresh();
        if (requestListener != null) {
            requestListener.onRequestFinish();
        }
        if (success) {
            Progress.dismiss(getContext());
            switch (api) {
                case SEARCH_TAOBAO_GOODS:
                    SearchTaobaoBean taobaoBean = (SearchTaobaoBean) returnBean.getData();
                    // Stored even when the page is empty, so the next loadMore continues from the
                    // server's new cursor.
                    minId = taobaoBean.getMinId();
                    List<MainDataBean> taobaoList = taobaoBean.getGoodsList();
                    // An empty page leaves the old items on screen, and isClear stays set, so a
                    // later non-empty page still replaces them.
                    if (taobaoList == null || taobaoList.size() == 0) {
                        return;
                    }
                    // For example, refresh sets isClear, and a 20-item answer replaces the list;
                    // loadMore then clears the flag, and the next 20 are appended, making 40.
                    if (isClear) {
                        dataList.clear();
                        isClear = false;
                    }
                    dataList.addAll(taobaoList);
                    adapter.refreshData(dataList);

                    break;
                case SEARCH_PDD_GOODS:
                    // Unlike Taobao, the Pinduoduo payload is the goods list itself, with no
                    // cursor.
                    List<MainDataBean> pddList = (List<MainDataBean>) returnBean.getData();
                    if (pddList == null || pddList.size() == 0) {
                        return;
                    }
                    if (isClear) {
                        dataList.clear();
                        isClear = false;
                    }
                    dataList.addAll(pddList);
                    adapter.refreshData(dataList);
                    break;
            }
        } else {
            // A failed next page is asked for again by the next load-more.
            if (pageNum > 1) pageNum--;
            // Shows the returned error, falling back to the given "load failed" text.
            App.showApiAlert(context, returnBean, "加载失败");
            switch (api) {

            }
        }
    }

    /**
     * items监听事件
     */
    @Override
    public void onAdapterItemClick(MainDataBean mainDataBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainDataBean", mainDataBean);
        // DetailActivity reads the item back under the "mainDataBean" key.
        IntentUtil.getInstance().jumpDetail(getActivity(), DetailActivity.class, bundle, false);
    }

    private void finishRefresh() {
        mRecyclerView.stopScroll();
        mRecyclerView.stopNestedScroll();
    }

    //加载更多
    public void loadMore() {
        isClear = false;
        // Only the Pinduoduo request uses this; Taobao moves on through minId.
        pageNum++;
        getData();
    }

    //刷新
    public void refresh() {
        isClear = true;
        pageNum = 1;
        // Both cursors go back to the start, so either data source reloads from its first page.
        minId = "1";
        getData();
    }

    public interface onRequestFinishListener {
        void onRequestFinish();
    }
}
