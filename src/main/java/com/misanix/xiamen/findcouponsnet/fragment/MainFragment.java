/*
 * Builds the home screen and loads its data. After the views are injected, it sends several
 * HttpApi requests: banner config, button config, video list and tab list. Every reply comes back
 * through onApiResult, which fills the banner, the numbered image and text buttons and the
 * horizontal video list, and builds one MaterialFragment page per tab. Two AppBarLayout offset
 * listeners drive the header: one fades the search bar background in across the banner height, and
 * the other animates a pinned tab strip open or closed at a scroll threshold. Pull-to-refresh and
 * load-more are handed to the visible page, which calls onRequestFinish so the spinner stops.
 */
package com.misanix.xiamen.findcouponsnet.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.activity.SearchInputActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShouCangJiaActivity;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.adapter.VideoAdapter;
import com.misanix.xiamen.findcouponsnet.bean.CircleTypeBean;
import com.misanix.xiamen.findcouponsnet.bean.ConfigBean;
import com.misanix.xiamen.findcouponsnet.bean.HotSearchBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.bean.VideoBean;
import com.misanix.xiamen.findcouponsnet.callback.OnChangeTabListener;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.widget.BannerImageLoader;
import com.misanix.xiamen.findcouponsnet.widget.Progress;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements Serializable, OnBannerListener,
        View.OnClickListener, OnChangeTabListener, OnRefreshLoadMoreListener, MaterialFragment.onRequestFinishListener, VideoAdapter.OnItemClickListener {

    /**
     * Set from getContext() when the view is created; toasts, events and resource-name lookups all
     * use it.
     */
    private Context context;
    private View view;
    /**
     * Replaced by each banner reply; OnBannerClick indexes it by the clicked slide position.
     */
    private ArrayList<ConfigBean> bannerList;      //轮播
    @ViewInject(R.id.banner)
    private Banner banner;

    /**
     * Entry i configures the views named image(i+1) and text(i+1), and click(i) opens entry i's
     * URL.
     */
    private ArrayList<HotSearchBean> buttonList;   //按钮配置信息
    @ViewInject(R.id.button_layout)
    private LinearLayout buttonLayout;
    @ViewInject(R.id.head_layout)
    private LinearLayout headLayout;               //搜索框头部
    @ViewInject(R.id.appbar_layout)
    private AppBarLayout appbarLayout;             //appbar
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;                   //viewpager
    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;                   //标签
    @ViewInject(R.id.content_layout)
    private LinearLayout contentLayout;            //内容布局
    @ViewInject(R.id.tab_layout_parent)
    private LinearLayout tabLayoutParent;          //tab布局

    /**
     * Supplied by the host; tab changes are forwarded only while it is non-null.
     */
    private OnChangeTabListener onChangeTabListener;
    /**
     * Set by each tab reply; page titles are read from it, so they follow the latest reply.
     */
    private ArrayList<CircleTypeBean> tabList;     //tab列表
    /**
     * One page per tab, at the same index as its ViewPager position; while empty, the tabs have
     * not loaded yet.
     */
    private ArrayList<MaterialFragment> fragmentList = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;

    /**
     * True while the pinned tab strip is shown or animating open; startAnimation uses it to ignore
     * the stream of repeated offset events.
     */
    private boolean isShow = false;
    /**
     * Measured once, in the first layout pass; the strip animation scales its height between 0 and
     * this value.
     */
    private int tabParentHeight = 0;               //tab布局高度
    private int contentHeight = 0;                 //内容高度
    private int searchHeight = 0;                  //搜索布局高度
    private int bannerHeight = 0;                  //banner高度
    private int dataType = 2;

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;      //刷新
    @ViewInject(R.id.main_area_three_rv)
    private RecyclerView rvVideo;                  //视频列表
    private VideoAdapter adapterVideo;
    /**
     * Read once when the view is created; when it is null, requests send user id 0.
     */
    private UserBean user;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_main, container, false);
        // Binds the @ViewInject fields and the @OnClick handler from the inflated layout; this
        // must run before initView, which uses those fields.
        ViewUtils.inject(this, view);
        this.context = getContext();
        user = App.getUser(context);
        initView();
        setDynamicSearchBar();
        listenBackEvent(this);
        // Tabs are requested here, page 1 with up to 30 entries. A refresh requests them again only
        // while none have loaded.
        HttpApi.getCouponCircleTabList(this, 1, 30);
        getData();
        return view;
    }

    private void initView() {

        //线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvVideo.setLayoutManager(layoutManager);
        adapterVideo = new VideoAdapter(getContext());
        adapterVideo.setAdapterClickListener(this);
        rvVideo.setAdapter(adapterVideo);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshLoadMoreListener(this);

        //设置视图参数
        bannerHeight = App.setViewParam(context, banner);

        //滑动固定悬浮
        tabLayoutParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                tabParentHeight = tabLayoutParent.getHeight();
                tabLayoutParent.setVisibility(View.GONE);
                contentHeight = contentLayout.getHeight();
                searchHeight = headLayout.getHeight();
                tabLayoutParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 or negative as the app bar collapses; e.g. content 900,
                // search 150, tab strip 120 gives 630, so the strip opens once the offset reaches
                // -630.
                int height = contentHeight - searchHeight - tabParentHeight;
                if (Math.abs(verticalOffset) >= height) {
                    startAnimation(true);
                } else {
                    startAnimation(false);
                }
            }
        });
    }

    private void setDynamicSearchBar() {

        // mutate() lets the alpha change apply to this background alone, not to other views
        // sharing the drawable; the bar starts fully transparent.
        headLayout.getBackground().mutate().setAlpha(0);
        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Alpha grows with scroll across the banner height: banner 400 and offset -100
                // give ratio 0.25 and alpha 63, while offset -600 gives 1.5, clamped to 1, so
                // alpha 255.
                int height = bannerHeight;
                double ratio = Math.abs(verticalOffset) * 1.0 / height;
                ratio = ratio > 1 ? 1 : ratio;
                int alpha = (int) (ratio * 255);
                headLayout.getBackground().mutate().setAlpha(alpha);
            }
        });
    }

    /**
     * Requires pagerAdapter from initFragments, which is why init calls initFragments first; tab
     * labels come from the adapter's getPageTitle through setupWithViewPager.
     */
    private void initViewPager() {

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to five pages on each side of the current one alive instead of rebuilding them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageMargin(0);
        viewPager.setCurrentItem(0);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //设置tab的正常颜色和被选中的颜色
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.main_text_color));
        tabLayout.setTabTextColors(getResources().getColor(R.color.text_black), getResources().getColor(R.color.main_text_color));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any swipe between pages stops every playing video.
                JZVideoPlayer.releaseAllVideos();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Each page gets its CircleTypeBean and its index as arguments, and this fragment as its
     * finish listener, so a page's completed request ends the refresh spinner.
     */
    private void initFragments() {

        for (int i = 0; i < tabList.size(); i++) {
            MaterialFragment fragment = MaterialFragment.newInstance();
            fragment.setOnRequestFinishListener(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CircleTypeBean", tabList.get(i));
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        // Uses the child fragment manager because the pages live inside this fragment; positions
        // map directly onto fragmentList.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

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
                return tabList.get(position).getTitle();
            }

        };
    }

    /**
     * 滑动开启显示tablayout
     * 滑动关闭隐藏tablayout
     * @param show true显示，false隐藏
     */
    private void startAnimation(final boolean show) {

        // Returns when the strip is already in the requested state. The flag is flipped before
        // animating, so offset events that arrive during the 300 ms do not start a second
        // animation.
        if (show) {
            if (isShow) {
                return;
            }
        } else {
            if (!isShow) {
                return;
            }
        }
        if (show) {
            isShow = true;
        } else {
            isShow = false;
        }

        // Animates the strip's height: at fraction 0.5 with a 120 px strip, both directions give
        // 60; showing ends at 120 and hiding at 0, and the strip stays VISIBLE with height 0 after
        // hiding.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float fraction = animation.getAnimatedFraction();
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tabLayoutParent.getLayoutParams();
                int height = (int) (tabParentHeight * (show ? fraction : (1.0f - fraction)));
                linearParams.height = height;
                tabLayoutParent.setLayoutParams(linearParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                tabLayoutParent.setVisibility(View.VISIBLE);
            }
        });
        valueAnimator.start();
    }

    private void getData() {

        // Header requests go out together; the video list asks for page 1 with 20 items, using the
        // logged-in user's id or 0.
        HttpApi.getBannerConfig(this, 7);
        if (user != null) {
            HttpApi.getHotSearch(this, user.getId(), 5);
            HttpApi.getVideoList(this, user.getId(), 1, 20);
        } else {
            HttpApi.getHotSearch(this, 0, 5);
            HttpApi.getVideoList(this, 0, 1, 20);
        }
    }

    public void setOnChangeTabListener(OnChangeTabListener onChangeTabListener) {
        this.onChangeTabListener = onChangeTabListener;
    }

    @Override
    @OnClick({R.id.image1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.btn_shou_cang_jia,
            R.id.search_layout, R.id.main_video_title})
    public void onClick(View v) {

        // Buttons map to 0-based buttonList indexes (image1 to 0, button5 to 4), and each click is
        // logged with its 1-based position.
        switch (v.getId()) {

            case R.id.image1:
                EventUtil.addEvent(context, "home_click_ad", "广告位置", "1");
                click(0);
                break;

            case R.id.button2:
                EventUtil.addEvent(context, "home_click_ad", "广告位置", "2");
                click(1);
                break;

            case R.id.button3:
                EventUtil.addEvent(context, "home_click_ad", "广告位置", "3");
                click(2);
                break;

            case R.id.button4:
                EventUtil.addEvent(context, "home_click_ad", "广告位置", "4");
                click(3);
                break;

            case R.id.button5:
                EventUtil.addEvent(context, "home_click_ad", "广告位置", "5");
                click(4);
                break;

            case R.id.btn_shou_cang_jia:
                App.checkUserLogin(getActivity(), ShouCangJiaActivity.class, null);
                break;

            case R.id.search_layout:
                EventUtil.addEvent(context, "home_click_search");
                startActivity(new Intent(getContext(), SearchInputActivity.class));
                break;

            case R.id.main_video_title:
                Bundle bundle = new Bundle();
                // The full video list opens as a web page built from App.webAddress.
                bundle.putString("url", App.webAddress + "videoArea/list");
                IntentUtil.getInstance().jumpDetail(context, WebActivity.class, bundle, false);
                break;
        }
    }

    /**
     * Shows a toast instead of jumping when the button has no config entry.
     */
    private void click(int index) {

        HotSearchBean bean = getConfig(index);
        if (bean == null) {
            Toast.makeText(context, "该按钮没有配置", Toast.LENGTH_SHORT).show();
            return;
        }
        startJump(bean.getUrl(), true);
    }

    /**
     * Returns null when the list is null or empty, or when the index is past its end; e.g. with 3
     * entries, index 3 gives null.
     */
    private HotSearchBean getConfig(int index) {

        if (buttonList == null || buttonList.size() == 0) {
            return null;
        }
        if (index >= buttonList.size()) {
            return null;
        }
        return buttonList.get(index);
    }

    @Override
    public void onApiResult(boolean successed, ApiEnum api, ReturnBean result, int code) {

        // Runs for every reply, success or failure, so the pull indicator ends whichever request
        // returns.
        finishRefresh();
        if (successed) {
            Progress.dismiss(getContext());
            switch (api) {

                case GET_VIDEO_LIST:
                    if (result == null) {
                        return;
                    }
                    // The cast assumes this reply's data is a list of VideoBean.
                    ArrayList<VideoBean> list = (ArrayList<VideoBean>) result.getData();
                    // An empty reply leaves the adapter's current videos in place.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    adapterVideo.refreshData(list);
                    break;

                case GET_BANNER_CONFIG:
                    // The old list is cleared before the field takes the reply's list; if the new
                    // data is null, initBanner returns early.
                    if (bannerList != null) {
                        bannerList.clear();
                    }
                    bannerList = (ArrayList<ConfigBean>) result.getData();
                    initBanner(bannerList);
                    break;

                case GET_HOT_SEARCH:
                    if (buttonList != null) {
                        buttonList.clear();
                    }
                    buttonList = (ArrayList<HotSearchBean>) result.getData();
                    initButton();
                    break;

                case GET_COUPON_CIRCLE_TAB:
                    tabList = (ArrayList<CircleTypeBean>) result.getData();
                    if (tabList == null || tabList.size() == 0) {
                        Progress.dismiss(context, false, "获取数据失败");
                        return;
                    }
                    // A refresh may have asked again before the first reply; the pages are built once.
                    if (fragmentList.size() == 0) init();
                    break;
            }
        } else {
            // On failure an alert built from the result is shown; none of the listed cases does
            // anything more.
            App.showApiAlert(context, result, "加载失败");
            switch (api) {

                case GET_COUPON_CIRCLE_TAB:
                    break;

                case GET_BANNER_CONFIG:
                    break;
            }
        }
    }

    private void init() {

        initFragments();
        initViewPager();
    }

    /**
     * Replies can arrive after the fragment is detached, so the banner is set up only with data, a
     * context and isAdded() true; a single slide does not auto-play, and slides change every 3000
     * ms.
     */
    private void initBanner(List<ConfigBean> bannerList) {

        if (bannerList == null) {
            return;
        }
        if (context == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }

        if (bannerList.size() <= 1) {
            banner.setAutoPlay(false);
        } else {
            banner.setAutoPlay(true);
        }

        banner.setImages(bannerList)
                .setImageLoader(new BannerImageLoader())
                .setIndicatorDrawable(R.mipmap.icon_page_indicator_focused, R.mipmap.icon_page_indicator_normal)
                .setOnBannerListener(this)
                .setDelayTime(3000)
                .start();
    }

    /**
     * Views are found by resource name, so 3 entries fill image1 to image3 and text1 to text3; a
     * name with no id gives 0, findViewById then returns null, and the null check skips that text.
     */
    private void initButton() {

        if (buttonList == null || buttonList.size() == 0) {
            return;
        }
        for (int i = 0; i < buttonList.size(); i++) {
            // 控件编号从1开始
            ImageView imageView = (ImageView) view.findViewById(getImageID(i + 1));
            String imageUrl = buttonList.get(i).getImageUrl();
            if (isAdded()) {
                ImageUtil.showImage(context, imageUrl, imageView, R.color.transparent);
            }

            TextView textView = (TextView) view.findViewById(getTextID(i + 1));
            String title = buttonList.get(i).getTitle();
            if (textView != null && title != null) {
                textView.setText(title);
            }
        }
    }

    /**
     * getIdentifier returns 0 when no such id exists, and this also returns 0 while detached. The
     * fixed locale keeps the digit formatting the same on every device.
     */
    private int getImageID(int i) {

        if (!isAdded()) {
            return 0;
        }
        return getResources().getIdentifier(String.format(Locale.CHINA, "image%d", i), "id", context.getPackageName());
    }

    private int getTextID(int i) {

        if (!isAdded()) {
            return 0;
        }
        return getResources().getIdentifier(String.format(Locale.CHINA, "text%d", i), "id", context.getPackageName());
    }

    /**
     * Same name lookup as getImageID, for views named button1, button2 and so on.
     */
    private int getButtonID(int i) {

        if (!isAdded()) {
            return 0;
        }
        return getResources().getIdentifier(String.format(Locale.CHINA, "button%d", i), "id", context.getPackageName());
    }

    @Override
    public void OnBannerClick(final int position) {
        // The logged value is "1" followed by the 1-based position, so slide 0 logs "11" and slide
        // 2 logs "13".
        EventUtil.addEvent(context, "home_click_banner", "轮播位置", "1" + (position + 1));
        startJump(bannerList.get(position).getUrl(), true);
    }

    @Override
    public void OnVideoItemClick(int position, VideoBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("url", bean.getUrl());
        IntentUtil.getInstance().jumpDetail(context, WebActivity.class, bundle, false);
    }

    /**
     * A target named MainActivity switches the host's tab when a listener is set; otherwise the
     * target opens behind a login check or directly.
     */
    @Override
    protected void onOpenActivity(Class activityClass, boolean needLogin, int tabIndex, Bundle bundle, String name) {

        if (name.equals("MainActivity") && onChangeTabListener != null) {
            onChangeTabListener.onChangeTab(tabIndex);
        } else if (needLogin) {
            App.checkUserLogin(getActivity(), activityClass, bundle);
        } else {
            IntentUtil.getInstance().jumpDetail(getActivity(), activityClass, bundle, false);
        }
    }

    @Override
    public void onChangeTab(int index) {
        if (onChangeTabListener != null) {
            onChangeTabListener.onChangeTab(index);
        }
    }

    /**
     * Ends both the load-more and refresh states. It is called after every API reply and when a
     * page reports that its request finished.
     */
    private void finishRefresh() {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRequestFinish() {
        finishRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Delegates to the visible tab's fragment. fragmentList is empty until the tab list has
        // loaded, and then the pull only ends.
        if (fragmentList.size() == 0) {
            finishRefresh();
            return;
        }
        // The ViewPager's current item is also the index into fragmentList, because the adapter
        // maps positions straight onto it.
        fragmentList.get(viewPager.getCurrentItem()).loadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Pull-to-refresh reloads the header data (banner, buttons, videos) and the current tab's
        // list; before the tab list has loaded, it asks for the tabs again.
        getData();
        if (fragmentList.size() == 0) {
            // With no page to report back, the pull indicator is ended here rather than by
            // onRequestFinish.
            finishRefresh();
            HttpApi.getCouponCircleTabList(this, 1, 30);
            return;
        }
        fragmentList.get(viewPager.getCurrentItem()).refresh();
    }

}
