/*
 * Shows the signed-in user's team members as text rows, sending one request for each selected tab.
 * onCreate builds two tabs and the list, then asks HttpApi for level 1. Switching tabs sets
 * agentLevel to the tab position plus one and asks again. The reply comes back through
 * onApiResult, which rebuilds lineList in place and tells the adapter, so the ListView always
 * reads the same list object. The user bean is read once at creation and supplies the id and token
 * for every request.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.AgentTeamBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的团队：the user's team members, one tab per agent level (1 直属推手, 2 推手下级).
 */
public class WodeTuanDuiActivityV2 extends BaseActivity implements TabLayout.OnTabSelectedListener {

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;

    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.no_data_text)
    private TextView noDataText;

    private Context context;
    private UserBean user;

    /**
     * The agent level of the selected tab.
     */
    private int agentLevel = 1;

    /**
     * Backing list of the adapter. It is cleared and refilled rather than replaced, because the
     * adapter keeps this reference.
     */
    private ArrayList<String> lineList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wode_tuan_dui_v2);
        ViewUtils.inject(this);
        context = this;
        user = App.getUser(context);

        // The tab order is what maps to the level: position 0 gives level 1 and position 1 gives
        // level 2.
        tabLayout.addTab(tabLayout.newTab().setText("直属推手"));
        tabLayout.addTab(tabLayout.newTab().setText("推手下级"));
        // Registered after the tabs, so the first tab's automatic selection on addTab does not
        // send a second request alongside the getData call below.
        tabLayout.addOnTabSelectedListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lineList);
        listView.setAdapter(adapter);
        // noDataText shows whenever lineList is empty, including after a successful reply with a
        // null or empty list.
        listView.setEmptyView(noDataText);
        getData();
    }

    private void getData() {
        HttpApi.getAgentTeam(this, user.getId(), user.getAccessToken(), agentLevel, 0);
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean returnBean, int requestFlag) {
        if (success) {
            switch (type) {
                case GET_AGENT_TEAM:
                    List<AgentTeamBean> list = (List<AgentTeamBean>) returnBean.getData();
                    // A failed request never reaches this branch, so the rows of the previous tab
                    // stay on screen under the new tab.
                    lineList.clear();
                    if (list != null) {
                        for (AgentTeamBean bean : list) {
                            lineList.add(StringUtil.getSecretPhoneNumber(bean.getPhoneNumber())
                                    + "    加入时间：" + TimeUtil.getDateInYD(bean.getCreationTime()));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        } else {
            App.showApiAlert(context, returnBean, "获取团队失败");
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        agentLevel = tab.getPosition() + 1;
        getData();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "我的团队";
    }
}
