/*
 * Looks up an order by number and routes the result. A tap on the query button checks the canClick
 * flag and the trimmed input, then shows a progress dialog and sends the request. The flag stays
 * false until the QUERY_ORDER reply arrives, so taps in between send nothing. A successful reply
 * passes the result bean to the result screen through the login check. A failed reply maps the
 * server code to one of three alert dialogs, or falls back to the app's generic API alert.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.QueryBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogAlertMoney;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

/**
 * 查询订单，通过网络访问数据，并展示
 */
public class QueryOrderActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.order_edit_text)
    private EditText orderEt;
    private Context context;
    private DialogAlertMoney dialogQueryAlert;
    private UserBean user;
    /**
     * Blocks duplicate queries: it is false from the moment a request is sent until its reply
     * comes back.
     */
    private boolean canClick = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_order);
        ViewUtils.inject(this);
        context = this;
        // The user is read only here, so every query uses the user as it was when the screen
        // opened.
        user = App.getUser(context);

        initDialog();
    }

    private void initDialog(){
        dialogQueryAlert = new DialogAlertMoney(context);
        dialogQueryAlert.setWindowListener(new DialogAlertMoney.OnWindowAlertListener() {
            @Override
            public void onButtonClick() {
            }
        });
    }

    @OnClick(R.id.start_query)
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.start_query:
                if (!canClick){
                    return;
                }
                String orderNum = orderEt.getText().toString().trim();
                // Because of the trim above, input made only of spaces counts as empty.
                if (StringUtil.isEmpty(orderNum)){
                    Toast.makeText(context,"您还未输入订单号哦~",Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // With no user nothing is sent and the flag stays true, so the tap has no
                    // visible effect.
                    if (user != null){
                        canClick = false;
                        Progress.show(context,"查询中");
                        HttpApi.queryOrder(this,user.getId(),user.getAccessToken(),orderNum);
                    }
                }
                break;
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, ApiEnum type, ReturnBean returnBean, int requestId) {
        if (isSuccess){
            switch (type){
                case QUERY_ORDER:
                    // 订单查询成功，跳转到订单详情
                    canClick = true;
                    // The progress dialog is dismissed and the flag reset before navigating, so
                    // the screen accepts a new query when the user comes back.
                    Progress.dismiss(context);
                    QueryBean queryBean = (QueryBean) returnBean.getData();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("queryBean",queryBean);
                    App.checkUserLogin(this,QueryResultActivity.class,bundle);
                    break;
            }
        }else {
            // 订单搜索失败，根据错误代码来分情况处理
            switch (type){
                case QUERY_ORDER:
                    canClick = true;
                    // A failure with no body is treated as code -1 and falls through to the
                    // generic alert.
                    int code = returnBean != null ? returnBean.getCode() : -1;
                    // Known server codes map to dialog indexes: 2 to 1, 65 to 2 and 67 to 3. Any
                    // other code, or no body at all, uses the generic API alert.
                    switch (code){
                        case 2:     // 查询不到该订单
                            Progress.dismiss(context);
                            showAlertDialog(1);
                            break;
                        case 65:    // 订单查询受限
                            Progress.dismiss(context);
                            showAlertDialog(2);
                            break;
                        case 67:    // 已经失效的订单
                            Progress.dismiss(context);
                            showAlertDialog(3);
                            break;
                        default:
                            App.showApiAlert(context,returnBean,"查询失败");
                            break;
                    }
                    break;
            }
        }
    }

    /** 展示不同的对话框内容
     * 1 - 查询不到该订单
     * 2 - 无佣金受限
     * 3 - 该订单已失效
     *
     * */
    private void showAlertDialog(int index){
        // Any index other than 1 to 3 shows no dialog.
        switch (index){
            case 1:     //  - 查询不到该订单
                dialogQueryAlert.setCustomTitle("查询不到该订单");
                dialogQueryAlert.setCustomMessage("该订单还未录入好券推手APP，请核对订单号，并稍后尝试。");
                dialogQueryAlert.show();
                break;
            case 2: // - 无佣金受限
                dialogQueryAlert.setCustomTitle("订单查询受限");
                dialogQueryAlert.setCustomMessage("该订单未给您产生佣金，您不能查询该订单的详情。");
                dialogQueryAlert.show();
                break;
            case 3: //  - 该订单已失效
                dialogQueryAlert.setCustomTitle("该订单已失效");
                dialogQueryAlert.setCustomMessage("该订单由于发生退款或售后，拼多多官方判定为失效订单。");
                dialogQueryAlert.show();
                break;
        }
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }
    @Override
    public String setTitle() {
        return "订单查询";
    }
}
