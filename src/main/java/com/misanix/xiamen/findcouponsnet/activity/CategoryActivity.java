/*
 * Hosts one TypeFragment for a single category and links it to the SmartRefreshLayout. Pulling
 * down or up calls the fragment's refresh or loadMore, and the fragment reports back through
 * onRequestFinish, which ends both indicators. The intent must carry "categoryBean"; "dataType" is
 * optional.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.CategoryBean;
import com.misanix.xiamen.findcouponsnet.fragment.TypeFragment;

/**
 * Goods of one category ("categoryBean") from the platform in "dataType", shown by one
 * TypeFragment; the refresh layout drives its refresh and load-more.
 */
public class CategoryActivity extends BaseActivity implements OnRefreshLoadMoreListener, TypeFragment.onRequestFinishListener {

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    private TypeFragment typeFragment;

    /**
     * 数据类型：1：淘宝 2：拼多多
     */
    private int dataType = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras and a "categoryBean"; otherwise bundle or categoryBean is
        // null and the calls below throw.
        CategoryBean categoryBean = (CategoryBean) bundle.getSerializable("categoryBean");
        // Zero means no source was passed, and the default is kept.
        int type = bundle.getInt("dataType", 0);
        // dataType 1 switches to the first source, and a missing or zero value keeps 2.
        if (type > 0) {
            dataType = type;
        }
        setTitle(categoryBean.getName());

        refreshLayout.setOnRefreshLoadMoreListener(this);
        typeFragment = TypeFragment.newInstance();
        typeFragment.setOnRequestFinishListener(this);
        Bundle args = new Bundle();
        // The fragment reads its list index, the resolved source and the category from these
        // arguments.
        args.putInt("index", 0);
        args.putInt("dataType", dataType);
        args.putSerializable("categoryBean", categoryBean);
        typeFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, typeFragment).commit();
    }

    @Override
    public void onRequestFinish() {
        // Both indicators are finished because the callback does not say whether a refresh or a
        // load-more ended.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        typeFragment.loadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        typeFragment.refresh();
    }

    /** 左侧返回按钮；标题为分类名，在onCreate中设置 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        // setContentView sets this empty header title, and the category name replaces it later in
        // onCreate.
        return "";
    }
}
