/*
 * Shows a logout button that sends the stored user's id and token to the server, then clears the
 * local login on any answer and closes. onCreate loads the user once, onClick starts the request
 * under a progress dialog, and onApiResult dismisses it, clears the stored user and the login
 * flag, and finishes.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

/**
 * 设置：退出登录。Reached from the mine page and from its "logged in elsewhere" dialog.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Read once in onCreate; onClick uses its id and token.
     */
    private UserBean user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        context = this;
        user = App.getUser(context);
    }

    @OnClick(R.id.btn_logout)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                Progress.show(context, "退出中");
                // The dialog is dismissed in onApiResult, on success and on failure alike.
                HttpApi.logout(this, user.getId(), user.getAccessToken());
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean response, int requestFlag) {
        switch (type) {
            case LOGOUT:
                // A token replaced by a login elsewhere may be refused by the server, so the user
                // is logged out here whatever the answer.
                Progress.dismiss(context);
                // Both the stored user and the login flag are cleared, so other screens that check
                // either see the user as logged out.
                App.setUser(context, null);
                App.setUserLogin(context, false);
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
        return "设置";
    }
}
