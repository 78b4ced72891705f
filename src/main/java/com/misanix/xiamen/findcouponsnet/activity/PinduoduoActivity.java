/*
 * Hosts a category browser. Tab titles and ids come from two parallel resource arrays, one
 * TypeFragment is built per category, and a ViewPager with a scrollable TabLayout shows them. A
 * shared SmartRefreshLayout wraps the pager: its refresh and load-more gestures go to the fragment
 * on the current page, and that fragment reports back through onRequestFinish so the indicators
 * stop. A hot-search request runs at start and on each refresh, and its reply fills numbered image
 * and text views that are looked up by resource name. A popup built from the same tab list lets
 * the user jump to a page by position.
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

public class PinduoduoActivity extends BaseParentActivity implements View.OnClickListener, OnRefreshLoadMoreListener,
        TypeFragment.onRequestFinishListener, ClassPopupWindow.OnWindowItemClickListener{

    private Context context;
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.search_edit)
    private TextView searchText;
    @ViewInject(R.id.btn_search_type)
    private ImageView searchType;
    @ViewInject(R.id.tab_layout) 
    private TabLayout tabLayout;
    @ViewInject(R.id.search_layout)
    private LinearLayout searchLayout;
    /**
     * Latest hot-search entries. Each GET_HOT_SEARCH reply replaces them, and initButton reads
     * them.
     */
    private ArrayList<HotSearchBean> buttonList;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * One fragment per tabList entry, in the same order, so a pager position, a tab index and a
     * popup position all refer to the same category.
     */
    private ArrayList<TypeFragment> fragmentList = new ArrayList<>();
    private ArrayList<CategoryBean> tabList = new ArrayList<>();
    private UserBean user;
    /**
     * Built from tabList after initTabTitle has filled it; the positions it reports on click are
     * pager positions.
     */
    private ClassPopupWindow taobaoTypeWindow;      // 分类列表对话框
    


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao);
        // This must run after setContentView and before initView, because it assigns the
        // @ViewInject fields that initView uses and wires the @OnClick handler.
        ViewUtils.inject(this);
        context = this;
        setTransparentStatusBar();

        user = App.getUser(context);                    // 获取当前用户信息

        // The order matters: the tabs must exist before fragments are built from them, and the
        // fragments must exist before initView hands the adapter to the pager.
        initTabTitle();
        initFragment();
        initView();
        taobaoTypeWindow = new ClassPopupWindow(this,tabList);
        taobaoTypeWindow.setOnWindowItemClickListener(this);

        getData();
    }

    private void initTabTitle(){
        String[] tabTitleArray = getResources().getStringArray(R.array.pdd_category_name);
        // The id array is read at every index of the title array, so it needs at least as many
        // entries, or the loop throws.
        int[] tabIdArray = getResources().getIntArray(R.array.pdd_category_id);
        for (int i = 0; i < tabTitleArray.length; i++) {
            tabList.add(new CategoryBean(tabTitleArray[i], tabIdArray[i], 0));
        }
    }

    private void initFragment(){
        for (int i = 0; i < tabList.size(); i++){
            TypeFragment typeFragment = TypeFragment.newInstance();
            typeFragment.setOnRequestFinishListener(this);
            Bundle bundle = new Bundle();
            // The index equals this fragment's position in fragmentList and in the pager.
            bundle.putInt("index", i);
            bundle.putInt("dataType", 2);
            bundle.putSerializable("categoryBean",tabList.get(i));
            typeFragment.setArguments(bundle);
            fragmentList.add(typeFragment);
        }
        // The adapter returns the fragments built above instead of creating new ones, so onRefresh
        // and onLoadMore can call them through fragmentList.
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
            public CharSequence getPageTitle(int i) {
                return tabList.get(i).getName();
            }
        };
    }

    private void initView(){
        searchText.setText("搜索拼多多优惠商品");
        refreshLayout.setOnRefreshLoadMoreListener(this);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 20 keeps up to 20 pages on each side of the current one alive, so moving
        // between tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(20);
        viewPager.setPageMargin(0);
        viewPager.setCurrentItem(0);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.main_text_color));
        tabLayout.setTabTextColors(getResources().getColor(R.color.text_black), getResources().getColor(R.color.main_text_color));
        // This runs after the pager has its adapter, so the tabs are created from the adapter's
        // page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /** 进入界面自动请求，得到猜你想搜的内容 */
    private void getData(){
        // A logged-out user is sent as id 0; the last argument, 3, is the same in both branches.
        if (user != null){
            HttpApi.getHotSearch(this,user.getId(),3);
        }else {
            HttpApi.getHotSearch(this,0L,3);
        }
    }

    /** 点击事件处理函数 */
    @OnClick({R.id.search_layout,R.id.btn_shou_cang_jia,R.id.btn_search_type})
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_shou_cang_jia:                 // 点击“我的收藏夹”按钮
                App.checkUserLogin(context, ShouCangJiaActivity.class,null);
                break;
            case R.id.search_layout:                        // 点击搜索框跳转搜索界面
                Intent intent = new Intent(context, SearchInputActivity.class);
                intent.putExtra("dataType", 2);
                startActivity(intent);
                break;
            case R.id.btn_search_type:                      // 选择分类列表
                // The popup is anchored on the tab bar.
                taobaoTypeWindow.showPopupWindow(tabLayout);
                // 显示popupWindow窗口时让背景变灰
                setWindowAlpha(0.6f);
                // 设置popupWindow的关闭监听，当popupwindow关闭的时候让背景恢复透明
                taobaoTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1f);
                    }
                });
                break;
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, ApiEnum type, ReturnBean returnBean, int requestId) {
        // This stops both indicators on any reply, including the hot-search one, independently of
        // the fragment's own onRequestFinish call.
        finishRefresh();
        if (isSuccess){
            // 请求成功的处理方法
            switch (type){
                case GET_HOT_SEARCH:
                    // The old list is cleared and then replaced by the reply's list. A null reply
                    // leaves buttonList null, so initButton returns at once and the icons already
                    // drawn stay.
                    if (buttonList != null){
                        buttonList.clear();
                    }
                    buttonList = (ArrayList<HotSearchBean>) returnBean.getData();
                    initButton();
                    break;
                default:

                    break;
            }
        }else {
            // 请求失败的处理方法
            switch (type){
                default:

                    break;
            }
        }
    }

    /** 初始化 按钮 及其点击后的事件，简化版本 */
    private void initButton(){
        if (buttonList == null || buttonList.size() == 0){
            return;
        }
        for (int i = 0; i < buttonList.size(); i++){
            // Each button searches for the title it shows, taken now, so a later reload with a
            // shorter list leaves it working.
            final String keyword = buttonList.get(i).getTitle();
            // Views are found by name, starting at type_image_1, so entry i fills the views
            // numbered i+1. The layout needs an image id for every entry.
            ImageView imageView = (ImageView) findViewById(getImageID(i+1));
            String img = buttonList.get(i).getImageUrl();
            ImageUtil.showImage(context,img,imageView,new LinearLayout(context),R.color.transparent);
            // Width is a quarter of the screen width after subtracting the x120 dimension, which
            // gives four square icons per row. For example, a 1080 px screen with x120 at 120 px
            // gives 240 px each.
            int width = (int)((ScreenUtil.getScreenWidth(context) - getResources().getDimension(R.dimen.x120)) / 4f);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width,width));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("keyword",keyword);
                    bundle.putInt("dataType",2);
                    IntentUtil.getInstance().jumpDetail(context,SearchResultActivity.class,bundle,false);
                }
            });
            TextView textView = (TextView) findViewById(getTextID(i+1));
            String text = buttonList.get(i).getTitle();
            // The text view may be missing from the layout, so it is set only when found.
            if (null != textView && text != null){
                textView.setText(text);
            }
        }
    }

    /** 分类列表点击后跳转到对应位置 */
    @Override
    public void onWindowItemClick(int position) {
        // The position maps straight to a pager page because the popup was built from the same
        // tabList.
        viewPager.setCurrentItem(position);
    }

    /**-----------------------刷新和加载更多的监听器--------------------------------*/
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Loading is delegated to the fragment on screen, which stops the indicator by calling
        // onRequestFinish.
        fragmentList.get(viewPager.getCurrentItem()).loadMore();
    }
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh reloads both the hot-search buttons and the current page's list.
        getData();
        fragmentList.get(viewPager.getCurrentItem()).refresh();
    }
    /**
     * 设置窗口透明度
     */
    private void setWindowAlpha(float windowAlpha){
        // Alpha 0.6 dims the whole activity window behind the popup, and 1 restores it.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = windowAlpha;
        getWindow().setAttributes(layoutParams);
    }

    private void finishRefresh() {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }
    @Override
    public void onRequestFinish() {
        finishRefresh();
    }

    private int getImageID(int index){
        // Locale.CHINA fixes the digit format whatever the device locale; index 3 gives
        // type_image_3.
        String fieldName = String.format(Locale.CHINA,"type_image_%d",index);
        // Returns 0 when no id has that name.
        return getResources().getIdentifier(fieldName,"id",context.getPackageName());
    }
    private int getTextID(int index){
        String fieldName = String.format(Locale.CHINA,"type_text_%d",index);
        return getResources().getIdentifier(fieldName,"id",context.getPackageName());
    }
}
