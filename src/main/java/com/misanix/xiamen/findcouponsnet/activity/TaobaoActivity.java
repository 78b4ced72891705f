/*
 * Shows Taobao coupon goods as one scrollable tab per category, with a pull-to-refresh wrapper and
 * a row of hot-search image buttons. onCreate builds tabList from two parallel resource arrays and
 * creates one TypeFragment per entry. It attaches those fragments to the ViewPager and TabLayout,
 * then requests hot searches, whose reply reaches onApiResult and fills the buttons. Refresh and
 * load-more gestures from the shared SmartRefreshLayout go to the fragment on the visible page.
 * The API reply and each fragment's onRequestFinish callback both end the refresh animation.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.CategoryBean;
import com.misanix.xiamen.findcouponsnet.bean.HotSearchBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.fragment.TypeFragment;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.widget.ClassPopupWindow;

import java.util.ArrayList;
import java.util.Locale;

public class TaobaoActivity extends BaseParentActivity
                      implements View.OnClickListener, OnRefreshLoadMoreListener, TypeFragment.onRequestFinishListener, ClassPopupWindow.OnWindowItemClickListener {

    private Context context;

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.search_layout)
    private LinearLayout searchLayout;

    @ViewInject(R.id.search_edit)
    private TextView searchText;

    @ViewInject(R.id.btn_search_type)
    private ImageView searchType;

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    private UserBean user;

    /**
     * One fragment per tabList entry, in the same order, so a pager position, its tab title and
     * this list all refer to the same category.
     */
    private ArrayList<TypeFragment> fragmentList = new ArrayList<>();
    private ArrayList<CategoryBean> tabList = new ArrayList<>();
    /**
     * Hot-search entries from the latest successful GET_HOT_SEARCH reply; null until that first
     * reply.
     */
    private ArrayList<HotSearchBean> buttonList;

    private FragmentPagerAdapter pagerAdapter;
    private ClassPopupWindow taobaoTypeWindow;//淘宝分类弹出窗




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao);
        ViewUtils.inject(this);

        context = this;
        setTransparentStatusBar();

        // Null when nobody is logged in; getData then sends 0 as the user id.
        user = App.getUser(context);

        // Order matters: tabList must be filled before the fragments and the popup read it, and
        // pagerAdapter must exist before initView attaches it to the pager.
        initTabTitle();
        initFragment();

        initView();

        taobaoTypeWindow = new ClassPopupWindow(this, tabList);
        taobaoTypeWindow.setOnWindowItemClickListener(this);

        getData();
    }

    private void initTabTitle(){//标题
        // Names and ids are paired by index, so the id array must be at least as long as the name
        // array; each category is built with 0 as its third value.
        String[] nameList = getResources().getStringArray(R.array.tb_category_name);
        int[] idList = getResources().getIntArray(R.array.tb_category_id);
        for (int i = 0; i < nameList.length; i++) {
            tabList.add(new CategoryBean(nameList[i], idList[i], 0));
        }
    }

    private void initFragment(){//碎片
        for (int i = 0; i < tabList.size(); i++) {
            TypeFragment fragment = TypeFragment.newInstance();
            fragment.setOnRequestFinishListener(this);

            Bundle bundle = new Bundle();
            // Each fragment gets its position, a dataType of 1 (the same value this activity
            // passes to the search screens) and its own CategoryBean.
            bundle.putInt("index", i);
            bundle.putInt("dataType", 1);
            bundle.putSerializable("categoryBean", tabList.get(i));

            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        // getItem hands back the fragment built above for that position, so onRefresh and
        // onLoadMore reach the instances taken from fragmentList; titles come from tabList at the
        // same index.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabList.get(position).getName();
            }
        };
    }

    private void initView(){
        searchText.setText("搜索淘宝优惠商品");

        refreshLayout.setOnRefreshLoadMoreListener(this);

        viewPager.setAdapter(pagerAdapter);
        // With a limit of 20, up to 20 pages on each side of the current one stay alive, so
        // switching tabs keeps their loaded lists.
        viewPager.setOffscreenPageLimit(20);
        viewPager.setPageMargin(0);
        viewPager.setCurrentItem(0);

        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.main_text_color));
        tabLayout.setTabTextColors(getResources().getColor(R.color.text_black), getResources().getColor(R.color.main_text_color));
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void getData(){
        // The same hot-search request is sent either way; only the user id differs.
        if(user != null){
            //热搜
            HttpApi.getHotSearch(this, user.getId(), 4);
        }else {
            //热搜
            HttpApi.getHotSearch(this, 0L, 4);
        }

    }

    @OnClick({R.id.search_layout, R.id.btn_search_type, R.id.btn_shou_cang_jia})
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_layout:
                Intent intent = new Intent(context, SearchInputActivity.class);
                intent.putExtra("dataType", 1);
                startActivity(intent);
                break;
            case R.id.btn_search_type:
                // The popup is anchored to tabLayout and the window is dimmed to 0.6 alpha; the
                // dismiss listener, set again on each click, restores full opacity.
                taobaoTypeWindow.showPopupWindow(tabLayout);
                setWindowAlpha(0.6f);
                taobaoTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1f);
                    }
                });
                break;
            case R.id.btn_shou_cang_jia:
                // Opening ShouCangJiaActivity goes through App.checkUserLogin with no extras
                // instead of starting it directly.
                App.checkUserLogin(context, ShouCangJiaActivity.class, null);
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum apiEnum, ReturnBean data, int requestId) {
        // The refresh animation is stopped on every reply, success or failure, because getData
        // runs on each pull-to-refresh.
        finishRefresh();

        if(success){
            switch (apiEnum){
                case GET_HOT_SEARCH:
                    // The previous list is emptied before the field is pointed at the list from
                    // the reply.
                    if(buttonList != null) buttonList.clear();

                    buttonList = (ArrayList<HotSearchBean>)data.getData();
                    initButton();
                    break;
            }
        }else {
            switch (apiEnum){
                case GET_HOT_SEARCH:
                    break;
            }
        }
    }

    private void initButton(){//按钮
        // An empty or missing list leaves the buttons as they were.
        if(buttonList == null || buttonList.size() == 0) return;

        for (int i = 0; i < buttonList.size(); i++) {
            // View ids are 1-based: entry i fills type_image_(i+1) and type_text_(i+1), found by
            // name through getImageID and getTextID.
            int id = i + 1;

            ImageView imageView = findViewById(getImageID(id));
            String imgUrl = buttonList.get(i).getImageUrl();
            ImageUtil.showImage(context, imgUrl, imageView, new LinearLayout(context), R.color.transparent);

            // Each image is square, a quarter of the screen width after the x120 dimension is
            // subtracted; with a 1080 px screen and x120 at 120 px, width = (1080 - 120) / 4 =
            // 240.
            int width = (int)((ScreenUtil.getScreenWidth(context) - getResources().getDimension(R.dimen.x120)) / 4);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            // The listener searches for the title this button shows, taken now, so a later
            // reload with a shorter list leaves it working.
            final String title = buttonList.get(i).getTitle();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("keyword", title);
                    bundle.putInt("dataType", 1);
                    IntentUtil.getInstance().jumpDetail(context,
                            SearchResultActivity.class, bundle, false);
                }
            });

            TextView textView = findViewById(getTextID(id));
            String keyword = buttonList.get(i).getTitle();
            // The label is set only when both the view and the title exist.
            if(textView != null && keyword != null){
                textView.setText(keyword);
            }
        }
    }

    @Override
    public void onWindowItemClick(int id) {
        // The id from the popup is used as the page index as it stands.
        viewPager.setCurrentItem(id);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Load-more reaches only the fragment on the visible page.
        fragmentList.get(viewPager.getCurrentItem()).loadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Pull-to-refresh reloads both the hot-search buttons and the visible fragment's list;
        // whichever finishes calls finishRefresh.
        getData();
        fragmentList.get(viewPager.getCurrentItem()).refresh();
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    private void finishRefresh(){
        // Both stop calls are made because the same method ends either a refresh or a load-more
        // gesture.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRequestFinish() {
        finishRefresh();
    }

    private int getImageID(int id){
        // Looks up a view id by resource name at runtime; getIdentifier returns 0 when the layout
        // has no id with that name, and Locale.CHINA keeps %d as plain ASCII digits.
        return getResources().getIdentifier(String.format(Locale.CHINA,"type_image_%d", id), "id", context.getPackageName());
    }

    private int getTextID(int id){
        return getResources().getIdentifier(String.format(Locale.CHINA,"type_text_%d", id), "id", context.getPackageName());
    }
}
