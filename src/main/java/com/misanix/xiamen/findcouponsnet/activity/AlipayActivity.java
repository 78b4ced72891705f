/*
 * Collects the name and account of a withdrawal target and returns them through the activity
 * result. The result is set only when both trimmed fields are non-empty, so leaving with the back
 * key returns no extras and the default cancelled code.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;

/**
 * 填写支付宝账号。Returns the holder's name as "name" and the account as "account" to
 * TiXianActivity.
 */
public class AlipayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TiXianActivity takes the result only under this code.
     */
    private static final int RESULT_CODE = 1001;

    @ViewInject(R.id.alipay_name)
    private EditText nameEt;

    @ViewInject(R.id.alipay_account)
    private EditText accountEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay);
        ViewUtils.inject(this);
    }

    /**
     * This binding is made by ViewUtils.inject in onCreate, so the button does nothing until
     * inject has run.
     */
    @OnClick(R.id.btn_confirm)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // Trimmed, so a field of only spaces counts as empty and the returned values carry
                // no padding.
                String name = nameEt.getText().toString().trim();
                String account = accountEt.getText().toString().trim();
                if (StringUtil.isEmpty(name) || StringUtil.isEmpty(account)) {
                    Toast.makeText(this, "请填写支付宝姓名和账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("account", account);
                // setResult has to come before finish for the caller to receive the extras.
                setResult(RESULT_CODE, intent);
                finish();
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
        return "支付宝账号";
    }
}
