/*
 * Builds a three-tab pager of MaterialFragment pages. initView inflates the layout, injects the
 * annotated views, and then runs three steps in order. It fills the titles, creates one page per
 * title with its position as the "index" argument, and attaches the adapter to the pager and the
 * TabLayout. The titles must exist before the pages are made, because the page loop runs over the
 * title count. The adapter must be built before initViewPager hands it to the pager. The adapter
 * reads both lists by position. stopVideo releases every player of the video library.
 */
package com.misanix.xiamen.findcouponsnet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayer;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;

import java.util.ArrayList;

/**
 * 好券
 */
public class HaoQuanFragment extends BaseFragment {
    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    private Context context;

    private View view;

    private UserBean user;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Kept parallel to fragmentList by index: position n's title and page sit at n in each list.
     */
    private ArrayList<String> tabTitleList = new ArrayList<>();
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();

    public static HaoQuanFragment newInstance() {
        return new HaoQuanFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_quan, container, false);
        ViewUtils.inject(this, view);
        context = getContext();

        // The order of these three calls is required: initFragments sizes its loop from
        // tabTitleList, and initViewPager uses the pagerAdapter that initFragments creates.
        initTabTitle();
        initFragments();
        initViewPager();
        return view;
    }

    @Override
    protected void initData() {

    }

    //初始化tab
    private void initTabTitle() {
        tabTitleList.add("爆款推荐");
        tabTitleList.add("圈粉鸡汤");
        tabTitleList.add("官方活动");
    }

    private void initViewPager() {
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 with three pages keeps every page alive, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(2);

        //设置ViewPager之间的间距
        viewPager.setPageMargin(0);
        viewPager.setCurrentItem(0);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        //选中颜色
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.main_text_color));
        //文字状态选择器（已选中和未选中）
        tabLayout.setTabTextColors(
                getResources().getColor(R.color.text_black), getResources().getColor(R.color.main_text_color));
        // Creates the tabs from the adapter's getPageTitle, so the tab text comes from
        // tabTitleList. It must run after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initFragments() {
        //初始化
        MaterialFragment fragment;
        for (int i = 0; i < tabTitleList.size(); i++) {
            fragment = MaterialFragment.newInstance();
                /*
                 * 通过Bundle将标题索引传给MaterialFragment，
                 * 由此确定显示的是哪一个Fragment
                 */
            Bundle bundle = new Bundle();
            // Pages receive indexes 0, 1 and 2, matching title positions; "官方活动" gets 2.
            bundle.putSerializable("index", i);
            fragment.setArguments(bundle);

            fragmentList.add(fragment);
        }

        //ViewPagerAdapter
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            //ViewPager的数量
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            //生成ViewPager的标题
            @Override
            public CharSequence getPageTitle(int section) {
                return tabTitleList.get(section);
            }
        };
    }

    public void stopVideo(){
        // A static library call that releases every player, so it does not depend on this
        // fragment's views.
        JZVideoPlayer.releaseAllVideos();
    }
}
