/*
 * Shows the base price for upgrading to VIP and, on the upgrade button, has the server build an
 * Alipay order string for a plan of DAYS days, then hands it to PayUtil. Both server answers come
 * back through onApiResult and are told apart by ApiEnum. PayUtil reports through onSuccess and
 * onFail, which show dialogPayResult; closing the success dialog ends the screen, while closing
 * the fail dialog keeps it open for another try.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.OrderInfoBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.PayUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogPayResult;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

/**
 * 升级VIP：shows the base price, has the server create an upgrade order and pays it through
 * Alipay. The membership itself comes from the server once the payment is made.
 */
public class UpgradeVIPActivity extends BaseActivity implements View.OnClickListener, PayUtil.PayResultListener {

    /**
     * The plan on offer: 30 days at the base price, no automatic renewal.
     */
    private static final int DAYS = 30;
    /**
     * Payment method code sent with the upgrade order.
     */
    private static final int PAY_METHOD_ALIPAY = 1;

    @ViewInject(R.id.vip_price)
    private TextView priceTv;

    private Context context;
    private UserBean user;
    private DialogPayResult dialogPayResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_vip);
        ViewUtils.inject(this);
        context = this;
        user = App.getUser(context);
        // Built first so the dialog exists before any payment result can arrive.
        initDialog();
        // Shown until the price arrives, and kept if that request fails.
        priceTv.setText("¥0.00");
        HttpApi.getUpgradeBaseMoney(this);
    }

    private void initDialog() {
        dialogPayResult = new DialogPayResult(context);
        dialogPayResult.setWindowListener(new DialogPayResult.OnWindowAlertListener() {
            @Override
            public void onDismissSuccess() {
                finish();
            }

            @Override
            public void onDismissFail() {
            }
        });
    }

    @OnClick(R.id.btn_upgrade)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_upgrade:
                Progress.show(context, "请稍候");
                HttpApi.getUpgradeOrderInfo(this, user.getId(), user.getAccessToken(), DAYS, PAY_METHOD_ALIPAY, false);
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean returnBean, int requestFlag) {
        if (success) {
            switch (type) {
                case GET_UPGRADE_BASE_MONEY:
                    // The amount is boxed and may be null; it is in cents.
                    Integer money = (Integer) returnBean.getData();
                    if (money != null) {
                        // Example: 9900 cents becomes 99.0 before formatting.
                        priceTv.setText("¥" + StringUtil.getFormatPrice(money / 100.0));
                    }
                    break;
                case GET_UPGRADE_ORDER_INFO:
                    // Dismissed before the payment screen opens so it does not stay behind it.
                    Progress.dismiss(context);
                    OrderInfoBean orderInfo = (OrderInfoBean) returnBean.getData();
                    PayUtil.payByAlipay(this, orderInfo.getOrderStr(), this);
                    break;
            }
        } else {
            switch (type) {
                case GET_UPGRADE_BASE_MONEY:
                    // No progress dialog was shown for the price, so only the alert is needed.
                    App.showApiAlert(context, returnBean, "获取价格失败");
                    break;
                case GET_UPGRADE_ORDER_INFO:
                    App.showApiAlert(context, returnBean, "创建订单失败");
                    break;
            }
        }
    }

    /** 支付成功 */
    @Override
    public void onSuccess() {
        // Closing this dialog finishes the screen, through the listener set in initDialog.
        dialogPayResult.showSuccess();
    }

    /** 支付失败 */
    @Override
    public void onFail() {
        // Closing this dialog leaves the screen open, so the button can be pressed again.
        dialogPayResult.showFail();
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "升级VIP";
    }
}
