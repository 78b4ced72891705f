/*
 * Lists the user's favourite goods in pages of ten and lets them be removed in bulk or from the
 * detail page. getData asks for pageNum; onApiResult handles both the page answer and the delete
 * answer, keeps dataList current and updates the no-data text through setHasData. For a bulk
 * delete, onClick gathers the selected rows into deleteList and sends their ids and platforms, and
 * a successful answer removes those same rows. A row tap opens DetailActivity for a result that
 * carries the row's position, and onActivityResult drops that row when the detail page reports it
 * was unfavourited.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.adapter.ShouCangJiaAdapter;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.widget.ListDivider;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹：the user's favourite goods, paged. A row opens DetailActivity; the select marks pick the
 * rows that the delete button removes.
 */
public class ShouCangJiaActivity extends BaseActivity implements OnRefreshLoadMoreListener,
        ShouCangJiaAdapter.OnAdapterItemClickListener, View.OnClickListener {

    /**
     * DetailActivity answers with this code, and "isDelete" true when the good was unfavourited
     * there.
     */
    private static final int REQUEST_CODE = 1001;

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.no_data_text)
    private TextView noDataText;

    private Context context;
    private UserBean user;

    /**
     * Page index, starting at 1; onLoadMore raises it and a failed page answer lowers it again.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * When true, the next page replaces dataList instead of being appended.
     */
    private boolean isClear = false;

    /**
     * The list the adapter shows; it is changed in place and handed back through refreshData after
     * every change.
     */
    private List<MainDataBean> dataList = new ArrayList<>();
    /**
     * The rows sent with the last delete request, removed once it succeeds.
     */
    private List<MainDataBean> deleteList = new ArrayList<>();
    private ShouCangJiaAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_cang_jia);
        ViewUtils.inject(this);
        context = this;
        user = App.getUser(context);
        initView();
        getData();
    }

    private void initView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ShouCangJiaAdapter(this);
        adapter.setAdapterListener(this);
        recyclerView.addItemDecoration(new ListDivider(context, LinearLayoutManager.VERTICAL, R.dimen.border_height, R.color.border_color));
        recyclerView.setAdapter(adapter);
        // The adapter is built without data, so it gets the empty dataList here and the filled one
        // after each answer.
        adapter.refreshData(dataList);
    }

    private void getData() {
        // Needs a logged-in user, since the id and token are read directly.
        HttpApi.getFavoriteGoods(this, user.getId(), user.getAccessToken(), pageNum, pageSize);
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean returnBean, int requestFlag) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (success) {
            switch (type) {
                case GET_FAVORITE_GOODS:
                    List<MainDataBean> list = (List<MainDataBean>) returnBean.getData();
                    // A refresh replaces the rows even with an empty page, since favourites may
                    // have been removed meanwhile.
                    if (isClear) {
                        isClear = false;
                        dataList.clear();
                    }
                    if (list != null) {
                        dataList.addAll(list);
                    }
                    // Called even when the page is null, so a refresh that cleared the rows still
                    // shows the empty list.
                    adapter.refreshData(dataList);
                    setHasData();
                    break;
                case DELETE_FAVORITE_GOOD:
                    // The success message goes with the dismissal; there is no separate toast.
                    Progress.dismiss(context, true, "删除成功");
                    // deleteList holds the very objects taken from dataList in onClick, so
                    // removeAll finds them even when equals is only identity.
                    dataList.removeAll(deleteList);
                    adapter.refreshData(dataList);
                    setHasData();
                    break;
            }
        } else {
            switch (type) {
                case GET_FAVORITE_GOODS:
                    // A failed next page is asked for again by the next load-more.
                    if (pageNum > 1) pageNum--;
                    App.showApiAlert(context, returnBean, "加载失败");
                    break;
                case DELETE_FAVORITE_GOOD:
                    // Selections stay marked after a failure, so the user can press delete again.
                    App.showApiAlert(context, returnBean, "删除失败");
                    break;
            }
        }
    }

    private void setHasData() {
        noDataText.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.btn_delete)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                // Cleared first so rows from an earlier request don't go with this one.
                deleteList.clear();
                List<String> goodsIds = new ArrayList<>();
                List<String> platforms = new ArrayList<>();
                for (MainDataBean bean : dataList) {
                    if (bean.isSelect()) {
                        deleteList.add(bean);
                        goodsIds.add(bean.getCommodityId());
                        platforms.add(bean.getPlatform());
                    }
                }
                // Nothing selected: a hint is shown and no request is sent.
                if (deleteList.size() == 0) {
                    Toast.makeText(context, "请先选择要删除的商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Ids and platforms go as comma-separated lists, paired by index.
                Progress.show(context, "删除中");
                HttpApi.deleteFavoriteGood(this, user.getId(), user.getAccessToken(),
                        TextUtils.join(",", goodsIds), TextUtils.join(",", platforms));
                break;
        }
    }

    @Override
    public void onAdapterItemClick(int postion, MainDataBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainDataBean", bean);
        // Handed back by DetailActivity with the result, so the row can be dropped.
        bundle.putInt("deletePosition", postion);
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onSelectButtonClick(int postion, MainDataBean bean) {
        // The mark lives on the bean itself, which is how the loop in onClick finds the selected
        // rows.
        bean.setSelect(!bean.isSelect());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The good was unfavourited on the detail page, so its row goes.
        if (resultCode == REQUEST_CODE && data.getBooleanExtra("isDelete", false)) {
            // Removed by index, the position the row had when it was tapped; for example a tap on
            // the fourth row sends 3, and row 3 is removed here.
            dataList.remove(data.getIntExtra("deletePosition", 0));
            adapter.refreshData(dataList);
            setHasData();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Example: with pages 1 and 2 shown, this asks for page 3 and appends it.
        isClear = false;
        pageNum++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // isClear makes the next answer replace all rows, even with an empty page.
        isClear = true;
        pageNum = 1;
        getData();
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "收藏夹";
    }
}
