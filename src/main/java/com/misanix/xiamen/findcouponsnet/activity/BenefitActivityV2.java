/*
 * Loads the team's earnings for the stored user once in onCreate and shows each period as one text
 * line through a plain ArrayAdapter over lineList. The list shows no_data_text whenever that list
 * is empty, including while the request is still pending.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.AgentEarningBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队收益：the team's earnings report, one line per period.
 */
public class BenefitActivityV2 extends BaseActivity {

    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.no_data_text)
    private TextView noDataText;

    private Context context;
    private UserBean user;

    /**
     * Edited in place and never replaced, because the adapter keeps this reference.
     */
    private ArrayList<String> lineList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefit_v2);
        ViewUtils.inject(this);
        context = this;
        // A stored user is a precondition: with none, user is null and getId on the next lines
        // throws.
        user = App.getUser(context);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lineList);
        listView.setAdapter(adapter);
        listView.setEmptyView(noDataText);
        HttpApi.getAgentEarning(this, user.getId(), user.getAccessToken());
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean returnBean, int requestFlag) {
        if (success) {
            switch (type) {
                case GET_AGENT_EARNING:
                    // Unchecked cast: the data for GET_AGENT_EARNING is taken as a list of
                    // AgentEarningBean, and a null list leaves the screen empty.
                    List<AgentEarningBean> list = (List<AgentEarningBean>) returnBean.getData();
                    // Cleared and refilled before a single notify, so a repeated answer replaces
                    // the lines instead of appending to them.
                    lineList.clear();
                    if (list != null) {
                        for (AgentEarningBean bean : list) {
                            // A period titled T with 12 orders renders as "T    订单12笔    预估收益 ¥"
                            // followed by the profit as getFormatPrice formats it.
                            lineList.add(bean.getTitle() + "    订单" + bean.getOrderCount()
                                    + "笔    预估收益 ¥" + StringUtil.getFormatPrice(bean.getEstimateProfit()));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        } else {
            // Any failed request shows this toast, whatever its type; the server's message wins
            // when there is one.
            App.showApiAlert(context, returnBean, "获取收益失败");
        }
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "团队收益";
    }
}
