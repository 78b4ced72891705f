/*
 * Lets a logged-in user withdraw part of their balance to an account chosen in AlipayActivity.
 * onCreate reads the balance from the stored user, passes it through StringUtil.getFormatPrice and
 * shows it. A watcher on the amount field makes the submit button clickable only while the text
 * parses as a number. Submitting checks the account, the upper bound and the 0.01 minimum, then
 * sends getAgentMoney and blocks further submits until onApiResult answers. Success shows a
 * confirmation dialog and lowers the shown balance; failure shows one of two alerts.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogAlertSimple;
import com.misanix.xiamen.findcouponsnet.widget.DialogTixianAlert;

public class TiXianActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the request code for AlipayActivity and also as the result code onActivityResult
     * expects back.
     */
    public final static int RESULT_CODE = 1001;

    private Context context;

    private TextView zhiFuBao;
    private RelativeLayout shuRuZhiFuBao;
    private EditText tiXianShuRu;
    private TextView keTiXian;
    private TextView quanBuTiXian;
    private TextView btnTiXian;

    private DialogAlertSimple dialogAlertSimple;//成功弹窗
    private DialogTixianAlert dialogTixianAlert;//失败弹窗

    /**
     * Set by the watcher on every valid edit and parsed again from the field on submit.
     */
    private double shuRuCount;//输入框金额
    private double keTiXianCount = 0;//余额

    private String zhiFuBaoName;//支付宝账号姓名

    private UserBean user;

    /**
     * False while a withdrawal request is in flight, so repeated taps send nothing more; either
     * reply sets it back to true.
     */
    private boolean canClick = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian);

        context = this;
        user = App.getUser(context);
        if(user != null){
            // Formatting and then parsing rounds the balance to the precision getFormatPrice
            // produces before it is shown or compared.
            keTiXianCount = Double.parseDouble(StringUtil.getFormatPrice(user.getBalanceMoney()));
        }else{
            keTiXianCount = 0;
        }
        initView();
        initDialog();
        // The button starts unclickable because the amount field starts empty.
        setBtnEnable(false);
    }

    private void initView(){
        zhiFuBao = findViewById(R.id.zhi_fu_bao_zhang_hao);
        shuRuZhiFuBao = findViewById(R.id.shu_ru_zhi_fu_bao);
        tiXianShuRu = findViewById(R.id.ti_xian_shu_ru);
        // Number input with the decimal flag accepts digits and a decimal point, so an amount such
        // as 12.50 can be typed.
        tiXianShuRu.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        keTiXian = findViewById(R.id.ke_ti_xian_jin_e);
        quanBuTiXian = findViewById(R.id.quan_bu_ti_xian);
        btnTiXian = findViewById(R.id.btn_ti_xian);

        keTiXian.setText("可提现金额 "+keTiXianCount);

        shuRuZhiFuBao.setOnClickListener(this);
        btnTiXian.setOnClickListener(this);
        quanBuTiXian.setOnClickListener(this);

        tiXianShuRu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // An empty or unparsable field turns the button off; for example "." throws
                // NumberFormatException and turns it off, while "3." parses to 3.0 and turns it
                // on.
                String input = tiXianShuRu.getText().toString().trim();
                if(input.length() == 0){
                    setBtnEnable(false);
                }else{
                    try{
                        shuRuCount = Double.parseDouble(input);
                        setBtnEnable(true);
                    }catch (Exception e){
                        setBtnEnable(false);
                    }
                }
            }
        });
    }

    private void initDialog(){
        // Both dialogs are built once here and reused on every reply; their button listeners do
        // nothing more.
        dialogAlertSimple = new DialogAlertSimple(context);
        dialogAlertSimple.setCustomMessage("您的提现金额1~3个工作日内到账，有问题请联系客服，谢谢！");
        dialogAlertSimple.setWindowListener(new DialogAlertSimple.OnWindowAlertListener() {
            @Override
            public void onButtonClick() {

            }
        });

        dialogTixianAlert = new DialogTixianAlert(context);
        dialogTixianAlert.setCustomMessage("平台正在进行收益发放\n请您稍后进行提现");
        dialogTixianAlert.setWindowListener(new DialogTixianAlert.OnWindowAlertListener() {
            @Override
            public void onButtonClick() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.shu_ru_zhi_fu_bao:
                Intent intent = new Intent(context, AlipayActivity.class);
                startActivityForResult(intent, RESULT_CODE);
                break;
            case R.id.btn_ti_xian:
                //提现
                if(!canClick) return;
                String alipayId = zhiFuBao.getText().toString().trim();
                shuRuCount = Double.parseDouble(tiXianShuRu.getText().toString().trim());
                // Checks run in order, and only the first one that fails shows a toast. With 20.0
                // available, 25 gets the balance message, 0.001 the minimum message, and 5 goes on
                // to the login check.
                if(alipayId.equals("") ){
                    Toast.makeText(context,"请填写支付宝帐号",Toast.LENGTH_SHORT).show();
                }else if(shuRuCount > keTiXianCount){
                    Toast.makeText(context,"提现金额不能大于可提现金额",Toast.LENGTH_SHORT).show();
                }else if(shuRuCount < 0.01){
                    Toast.makeText(context, "提现金额至少为0.01元", Toast.LENGTH_SHORT).show();
                }else if(App.isUserLogin(context)){
                    canClick = false;
                    HttpApi.getAgentMoney(this, user.getId(), user.getAccessToken(), alipayId, shuRuCount, zhiFuBaoName);
                }
                break;
            case R.id.quan_bu_ti_xian:
                // Puts the whole balance in the field; the watcher then parses it and makes the
                // button clickable.
                tiXianShuRu.setText(keTiXianCount + "");
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum apiEnum, ReturnBean data, int requestId) {
        if(success){
            switch (apiEnum) {
                case GET_AGENT_MONEY:
                    // canClick is restored on both success and failure so the user can try another
                    // withdrawal.
                    canClick = true;
                    dialogAlertSimple.show();
                    // The shown balance is reduced locally rather than reloaded, kept to cents as
                    // onCreate takes it. For example, 20.0 - 5.5 is displayed as 14.5.
                    keTiXianCount = Double.parseDouble(StringUtil.getFormatPrice(keTiXianCount - shuRuCount));
                    keTiXian.setText("可提现金额 "+ StringUtil.getFormatPrice(keTiXianCount));
                    break;
            }
        }else{
            switch (apiEnum) {
                case GET_AGENT_MONEY:
                    canClick = true;
                    // A failed reply with code 10086 shows dialogTixianAlert; any other failure,
                    // including a null data, goes to App.showApiAlert with a fallback message.
                    if(data != null && data.getCode() == 10086){
                        dialogTixianAlert.show();
                    }else{
                        App.showApiAlert(context, data, "提现失败");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data is read only when the result code equals RESULT_CODE. The account goes into
        // zhiFuBao, which the submit check requires to be non-empty, and the name is sent along
        // with the request.
        if(resultCode == RESULT_CODE){
            zhiFuBaoName = data.getStringExtra("name");
            zhiFuBao.setText(data.getStringExtra("account"));
        }
    }

    /**
     * Turning the button off uses setClickable and grey text, not setEnabled.
     */
    private void setBtnEnable(boolean enable){
        if(enable){
            btnTiXian.setClickable(true);
            btnTiXian.setTextColor(getResources().getColor(R.color.text_white));
        }else{
            btnTiXian.setClickable(false);
            btnTiXian.setTextColor(getResources().getColor(R.color.text_grey));
        }
    }

    @Override
    public String setTitle() {
        return "提现";
    }

    @Override
    public int setIcon() {
        return 1;
    }
}
