/*
 * Search-coupon screen. A header holds a search entry, a horizontal hot-keyword list and a
 * four-column grid of twelve categories. Below it sits a two-column goods grid with
 * pull-to-refresh and load-more. initView injects views from both the main and the header layout,
 * builds the categories and adapters, and then fetches data. getData asks for hot keywords and for
 * the recommended-goods page pageNum, passing the user id when logged in. onApiResult handles both
 * replies: isClear and pageNum, set by onRefresh and onLoadMore, decide whether goods replace or
 * extend dataList. Clicks open the search, result, detail or category screens through IntentUtil.
 */
package com.misanix.xiamen.findcouponsnet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.misanix.xiamen.findcouponsnet.activity.CategoryActivity;
import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchInputActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchResultActivity;
import com.misanix.xiamen.findcouponsnet.adapter.ButtonAdapter;
import com.misanix.xiamen.findcouponsnet.adapter.ReSouAdapter;
import com.misanix.xiamen.findcouponsnet.adapter.SouQuanAdapter;
import com.misanix.xiamen.findcouponsnet.bean.CategoryBean;
import com.misanix.xiamen.findcouponsnet.bean.HotSearchBean;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.callback.OnChangeTabListener;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 搜券
 */
public class SouQuanFragment extends BaseFragment implements View.OnClickListener,
        SouQuanAdapter.OnAdapterClickListener, OnRefreshLoadMoreListener, ReSouAdapter.OnReSouItemClickListener,
        ButtonAdapter.OnButtonClickListener {

    @ViewInject(R.id.sou_quan_title)
    private TextView titleTv;
    @ViewInject(R.id.sou_quan_search_layout)
    private LinearLayout searchLayout;
    @ViewInject(R.id.sou_quan_guide_btn)
    private TextView guideBtn;
    @ViewInject(R.id.sou_quan_re_sou_rv)
    private RecyclerView reSouRecyclerView;
    @ViewInject(R.id.sou_quan_button_rv)
    private RecyclerView buttonRecyclerView;
    @ViewInject(R.id.sou_quan_recycler_view)
    private RecyclerView mainRecyclerView;
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    private ButtonAdapter buttonAdapter;
    private ReSouAdapter reSouAdapter;
    private SouQuanAdapter mainAdapter;
    private Activity context;
    private View view;
    //切换主页tab监听
    private OnChangeTabListener onChangeTabListener;
    //刷新布尔
    private boolean isClear;
    //判断是否登陆
    private UserBean user;
    private View headView;
    /**
     * Reset to 1 on refresh, raised before each load-more, lowered on a failed goods request but
     * never below 1.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private ArrayList<MainDataBean> dataList = new ArrayList<>();
    private ArrayList<String> reSouList = new ArrayList<>();
    private ArrayList<CategoryBean> categoryList = new ArrayList<>();
    /**
     * Parallel to nameList by index; initCategoryList reads indexes 0 to 11, so both arrays need
     * at least twelve entries. Index 2 gives "水果" with id 13 and icon number 3.
     */
    private Integer[] idList = {1, 4, 13, 14, 15, 16, 18, 743, 818, 1281, 1451, 1543};
    private String[] nameList = {"美食", "母婴", "水果", "服饰", "百货", "美妆", "电器", "男装", "家纺", "鞋包", "运动", "手机"};

    public static SouQuanFragment newInstance() {
        return new SouQuanFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sou_quan, container, false);
        ViewUtils.inject(this, view);
        context = getActivity();
        // Inflated without a parent; initView later hands it to mainAdapter as the grid's head
        // view.
        headView = LayoutInflater.from(context).inflate(R.layout.header_sou_quan, null);
        // A second injection binds the fields whose views live in the header rather than in the
        // main layout.
        ViewUtils.inject(this, headView);

        // Read once here; a login made later is not seen by getData until the view is created
        // again.
        user = App.getUser(context);

        // categoryList must be filled before initHeadView passes it to buttonAdapter. All adapters
        // exist before getData, so onApiResult can update them.
        initCategoryList();
        initView();
        initHeadView();

        getData();
        return view;
    }

    @Override
    protected void initData() {

    }

    private void initView() {
        // Two goods cards per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        mainRecyclerView.setLayoutManager(layoutManager);
        mainAdapter = new SouQuanAdapter(context);
        mainAdapter.setAdapterClickListener(this);
        mainRecyclerView.setAdapter(mainAdapter);

        refreshLayout.setOnRefreshLoadMoreListener(this);

        // The header scrolls as the first item of the goods grid.
        mainAdapter.setHeadView(headView);
    }

    private void initHeadView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        reSouRecyclerView.setLayoutManager(layoutManager);
        reSouAdapter = new ReSouAdapter(context);
        reSouAdapter.setAdapterClickListener(this);
        reSouRecyclerView.setAdapter(reSouAdapter);

        View reSouHeadView = LayoutInflater.from(context).inflate(R.layout.header_re_sou, null);
        reSouAdapter.setHeadView(reSouHeadView);

        // Four columns turn the twelve category buttons into three rows.
        GridLayoutManager layoutManager2 = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        buttonRecyclerView.setLayoutManager(layoutManager2);
        buttonAdapter = new ButtonAdapter(context);
        buttonAdapter.refreshData(categoryList);
        buttonAdapter.setAdapterClickListener(this);
        buttonRecyclerView.setAdapter(buttonAdapter);
    }

    private void initCategoryList() {
        // A view made again for the same fragment starts the list over.
        categoryList.clear();
        for (int i = 0; i < 12; i++) {
            // getImageID reads context, so this loop relies on context being set first in
            // initView.
            CategoryBean categoryBean = new CategoryBean(nameList[i], idList[i], getImageID(i + 1));
            categoryList.add(categoryBean);
        }
    }

    //获取数据
    private void getData() {
        //拉取热搜词
        HttpApi.getHotKeywords(this);
        //获取商品列表
        if(user == null){
            HttpApi.getRecommendGoods(this, null, pageNum, pageSize);
        }else{
            HttpApi.getRecommendGoods(this, String.valueOf(user.getId()),pageNum, pageSize);
        }
    }

    public void setOnChangeTabListener(OnChangeTabListener onChangeTabListener) {
        this.onChangeTabListener = onChangeTabListener;
    }

    @Override
    @OnClick({R.id.sou_quan_search_layout, R.id.sou_quan_guide_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sou_quan_search_layout:
                EventUtil.addEvent(context, "search_search");
                // The search input screen opens with no bundle.
                IntentUtil.getInstance().jumpDetail(context, SearchInputActivity.class, null, false);
                break;
            case R.id.sou_quan_guide_btn:
                break;
        }
    }

    @Override
    protected void onOpenActivity(Class toActivity, boolean needLogin, int tabPosition, Bundle bundle, String whoGetLoginResult) {
        // A null whoGetLoginResult throws here. "MainActivity" with a listener switches the home
        // tab instead of opening a screen. Otherwise, needLogin routes through App.checkUserLogin,
        // which receives the target and bundle.
        if (whoGetLoginResult.equals("MainActivity") && onChangeTabListener != null) {
            onChangeTabListener.onChangeTab(tabPosition);
        } else if (needLogin) {
            App.checkUserLogin(getActivity(), toActivity, bundle);
        } else {
            IntentUtil.getInstance().jumpDetail(getActivity(), toActivity, bundle, false);
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum api, ReturnBean<?> returnBean, int requestId) {
        // Runs for both replies, so the first reply to arrive ends the refresh and load-more
        // indicators.
        finishRefresh();
        if (success) {
            switch (api) {
                case GET_HOT_KEYWORDS: { //获取热搜词
                    List<HotSearchBean> list = (List<HotSearchBean>) returnBean.getData();
                    // An empty or null keyword list leaves the previous keywords shown and leaves
                    // the method.
                    if (list == null || list.size() == 0) return;
                    reSouList.clear();
                    for (HotSearchBean bean : list) {
                        reSouList.add(bean.getTitle());
                    }
                    reSouAdapter.refreshData(reSouList);
                    break;
                }
                case GET_RECOMMEND_GOODS: {
                    // Clearing happens before the empty check, so a refresh that returns no goods
                    // empties dataList, and the adapter is told so.
                    if (isClear) {
                        dataList.clear();
                    }
                    // The reply data must be an ArrayList of MainDataBean for this cast to hold.
                    ArrayList<MainDataBean> list = (ArrayList<MainDataBean>) returnBean.getData();
                    if (list == null || list.size() == 0) {
                        mainAdapter.refreshData(dataList);
                        return;
                    }
                    // New goods are appended after any kept ones: a load-more with 10 items on top
                    // of 10 gives 20.
                    dataList.addAll(list);
                    mainAdapter.refreshData(dataList);
                    break;
                }
            }
        } else {
            // Only the keyword request shows an alert; a failed goods request only ends the
            // indicator and gives its page back.
            switch (api) {
                case GET_HOT_KEYWORDS:{ //获取热搜词
                    App.showApiAlert(context,returnBean,"获取热搜词失败");
                    break;
                }
                case GET_RECOMMEND_GOODS: {
                    // A failed next page is asked for again by the next load-more.
                    if (pageNum > 1) pageNum--;
                    break;
                }
            }
        }
    }

    //自定义按钮的图标
    private int getImageID(int i) {
        // Locale.CHINA fixes the digit format; 3 gives "icon_re_sou_3". getIdentifier returns 0
        // when no mipmap of that name exists.
        String imageName = String.format(Locale.CHINA, "icon_re_sou_%d", i);
        return getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
    }

    private void startSearch(String key) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keyword", key);
        IntentUtil.getInstance().jumpDetail(context, SearchResultActivity.class, bundle, false);
    }

    private void setWindowAlpha(float alpha) {//设置当前窗口透明度
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Window alpha ranges from 0 (fully transparent) to 1 (opaque) and applies to the whole
        // activity window.
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onAdapterItemClick(MainDataBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainDataBean", bean);
        IntentUtil.getInstance().jumpDetail(getActivity(), DetailActivity.class, bundle, false);
    }

    @Override
    public void onReSouItemClick(int position, String name) {
        EventUtil.addEvent(context, "search_search");
        startSearch(name);
    }

    @Override
    public void onButtonItemClick(int position, CategoryBean categoryBean) {
        Bundle bundle = new Bundle();
        // The bundle takes categoryList.get(position) rather than the passed bean, so position
        // must index categoryList.
        bundle.putSerializable("categoryBean", categoryList.get(position));
        IntentUtil.getInstance().jumpDetail(context, CategoryActivity.class, bundle, false);
    }

    //关闭刷新状态
    private void finishRefresh() {
        // Both are ended because either gesture may be the one in progress.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        isClear = false;
        // pageNum advances before the request and is rolled back if it fails; the hot keywords are
        // fetched again as well.
        pageNum++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The next goods reply replaces dataList, and the request starts again from the first
        // page; the hot keywords are fetched again as well.
        isClear = true;
        pageNum = 1;
        getData();
    }
}
