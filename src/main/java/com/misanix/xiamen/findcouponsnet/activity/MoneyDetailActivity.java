/*
 * Shows the logged-in user's balance figures and a paged list of balance-change records. Each
 * onResume resets to page 1 and sets isClear, so the next successful GET_AGENT_MONEY_LOG reply
 * replaces the rows; each load-more raises page, and its reply appends rows. Replies arrive in
 * onApiResult, which first stops the refresh and load-more indicators. It then updates the three
 * money labels, merges the details into dataList and switches between the list and the empty-state
 * layout. The same dataList is given to the adapter when it is built and again on each
 * refreshData.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.adapter.MoneyDetailAdapter;
import com.misanix.xiamen.findcouponsnet.bean.MoneyDetailBean;
import com.misanix.xiamen.findcouponsnet.bean.MoneyItemBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogAlertMoney;

import java.util.ArrayList;

public class MoneyDetailActivity extends BaseActivity implements MoneyDetailAdapter.OnItemClickListener,
        OnRefreshLoadMoreListener,View.OnClickListener{

    /**
     * Page number sent with the next request. It starts at 1, onResume resets it to 1, onLoadMore
     * raises it, and a failed reply lowers it again when it is above 1.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * When true, the next non-empty successful reply clears dataList before adding to it. onResume
     * sets it and the first such reply clears it, so later pages append.
     */
    private boolean isClear = false;
    /**
     * Holds every row loaded so far across pages, not just the latest page.
     */
    private ArrayList<MoneyItemBean> dataList = new ArrayList<MoneyItemBean>();
    private RecyclerView recyclerView;
    private MoneyDetailAdapter adapter;
    private Context context;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataText;
    private TextView totalBenefitTv;                //可提现金额
    private TextView daiDaoZhang,leiJiShouYi;
    private ImageView moneyTip1,moneyTip2;          //待到账和累计收益 提示
    private TextView tiXianBtn;                     //提现按钮
    private DialogAlertMoney dialogAlert;
    private UserBean user;
    private LinearLayout benefitLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        context = this;
        // Read here only to decide the benefit block's visibility in initView; getData reads the
        // user again before each request.
        user = App.getUser(this);
        // This activity is passed as the listener for the header icon; the head_right_image case
        // in onClick opens the rules page.
        setRightImageEvent(R.mipmap.icon_money_notice,this);
        initView();
        initDialog();
        // The screen starts on the empty-state layout and switches to the list only after a reply
        // brings rows.
        setHasData(false);
    }

    private void initView(){

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        noDataLayout = findViewById(R.id.no_data_layout);
        noDataImage = findViewById(R.id.no_data_image);
        noDataText = findViewById(R.id.no_data_text);

        totalBenefitTv = findViewById(R.id.benefit_amount);
        // These placeholders stay until setMoney fills the labels from the first reply.
        totalBenefitTv.setText("¥0.00");
        daiDaoZhang = findViewById(R.id.dai_dao_zhang);
        daiDaoZhang.setText("¥0.00");
        leiJiShouYi = findViewById(R.id.lei_ji_dao_zhang);
        leiJiShouYi.setText("¥0.00");

        moneyTip1 = findViewById(R.id.money_tip_1);
        moneyTip1.setOnClickListener(this);
        moneyTip2 = findViewById(R.id.money_tip_2);
        moneyTip2.setOnClickListener(this);
        tiXianBtn = findViewById(R.id.ti_xian);
        tiXianBtn.setOnClickListener(this);

        noDataImage.setImageResource(R.mipmap.icon_no_data_wu_ji_fen);
        noDataText.setText("您还没有余额明细！");

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new MoneyDetailAdapter(this,dataList);
        adapter.setOnItemClickListener(this);

        benefitLayout = findViewById(R.id.benefit_layout);
        // A null user keeps the benefit block visible; only a VIP type of 7 hides it.
        if (user != null && user.getVipType() == 7){
            benefitLayout.setVisibility(View.GONE);
        }else {
            benefitLayout.setVisibility(View.VISIBLE);
        }

        // The orientation passed here is overridden on the next line, so the list scrolls
        // vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initDialog(){
        dialogAlert = new DialogAlertMoney(context);
        dialogAlert.setButtonText("知道了");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from the first page and marks the list for
        // replacement rather than appending.
        isClear = true;
        page = 1;
        pageSize = 10;
        getData();
    }

    /** 访问网络得到数据 */
    private void getData(){
        // Nothing is requested unless the user is logged in. The user is re-read, so a login made
        // since onCreate is picked up.
        user = App.getUser(context);
        if (App.isUserLogin(context)){
            HttpApi.getAgentMoneyLog(this,user.getId(),user.getAccessToken(),page,pageSize);
        }
    }

    private void setMoney(MoneyDetailBean data){
        // A null bean leaves the previous figures showing. Each value is appended as-is after the
        // yen sign, so a balance of 12.5 shows as ¥12.5.
        if (data == null){return;}
        totalBenefitTv.setText("¥"+data.getBalanceMoney());
        daiDaoZhang.setText("¥"+data.getNotArrivedMoney());
        leiJiShouYi.setText("¥"+data.getEstimateProfit());
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_right_image:     //"点击查看规则"
                Bundle bundle = new Bundle();
                // The rules page URL is the app's web base address followed by "rule".
                bundle.putString("url",App.webAddress +"rule");
                IntentUtil.getInstance().jumpDetail(context, WebActivity.class,bundle,false);
                break;
            case R.id.money_tip_1:          //待到账说明
                dialogAlert.setCustomTitle("待到账");
                dialogAlert.setCustomMessage("已经审核成功，但是还没有结算到余额的订单收益");
                dialogAlert.show();
                break;
            case R.id.money_tip_2:          //累计收益说明
                dialogAlert.setCustomTitle("累计收益");
                dialogAlert.setCustomMessage("个人在平台所有收益的汇总预估");
                dialogAlert.show();
                break;
            case R.id.ti_xian:              //提现
                // The withdrawal screen opens through the login check with an empty bundle, and an
                // analytics event named balance_click_cash is logged on the same click.
                App.checkUserLogin(this,TiXianActivity.class,new Bundle());
                EventUtil.addEvent(context,"balance_click_cash");
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum apiEnum, ReturnBean returnBean, int requestId) {
        // This runs before any check, so the indicators stop on every reply, whether it succeeded
        // or failed.
        finishRefresh();
        if (success){
            switch (apiEnum){
                case GET_AGENT_MONEY_LOG:
                    // 请求返回结果
                    MoneyDetailBean moneyBean = (MoneyDetailBean) returnBean.getData();
                    if (moneyBean == null){return;}
                    setMoney(moneyBean);
                    ArrayList<MoneyItemBean> list = moneyBean.getDetails();
                    // An empty page returns here, before the clear and before setHasData, so the
                    // rows and the visibility are left as they were. The money labels above have
                    // already been updated by then.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // Example: after onResume, page 1 with 10 rows clears the list and leaves 10;
                    // load-more then brings page 2 with 4 rows, which are appended for 14.
                    if (isClear) {
                        isClear = false;
                        dataList.clear();
                    }
                    dataList.addAll(list);
                    adapter.refreshData(dataList);
                    // Visibility follows the accumulated list, not only the page just received.
                    if (dataList == null || dataList.size() == 0) {
                        setHasData(false);
                    } else {
                        setHasData(true);
                    }
                    break;
            }
        }else {
            switch (apiEnum){
                case GET_AGENT_MONEY_LOG:
                    // A failed next page is asked for again by the next load-more.
                    if (page > 1) page--;
                    // On failure the rows already loaded stay visible; only an empty list shows
                    // the empty-state layout.
                    if (dataList == null || dataList.size() == 0) {
                        setHasData(false);
                    } else {
                        setHasData(true);
                    }
                    break;
            }
        }
    }

    /** 设置显示布局 */
    private void setHasData(boolean hasData){
        if (hasData){
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void finishRefresh() {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page number advances before the request and is rolled back if the request fails.
        page ++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh only stops the indicator here; the data is reloaded in onResume.
        refreshLayout.finishRefresh();
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }
    @Override
    public String setTitle() {
        return "我的余额";
    }

}
