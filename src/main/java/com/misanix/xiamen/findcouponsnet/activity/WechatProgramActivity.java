/*
 * Shows the signed-in user's header, a horizontal strip of share background images and a list of
 * users fetched from the server. From here the user can share the selected background, launch a
 * WeChat mini program that carries their invitation code, or bind or rebind their WeChat account.
 * Every HttpApi request made here replies through onApiResult, which fills the two adapters and
 * keeps invitationCode and isBindWechat current. A tap that needs an invitation code not yet known
 * sets isClick or isAuthClick and requests the code, and the GET_INVITATION_CODE reply then
 * resumes that action. Binding runs through umAuthListener in two steps: it deletes the stored
 * WeChat authorization, then fetches platform info, saves it into the user and sends it to the
 * server, whose success reply opens the mini program.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.adapter.WechatProgramAdapter;
import com.misanix.xiamen.findcouponsnet.adapter.WechatUserAdapter;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.ThirdPartyAttrBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.bean.WechatProgramBean;
import com.misanix.xiamen.findcouponsnet.bean.WechatUserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.ListDivider;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分享小程序页面
 */
public class WechatProgramActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener,
        WechatUserAdapter.OnWechatUserItemClickListener, WechatProgramAdapter.OnAdapterItemClickListener {

    /**
     * Set to this activity in onCreate and passed to every helper that needs a Context.
     */
    private Context context;
    /**
     * Loaded from App in onCreate; after a WeChat authorization its profile fields are overwritten
     * and it is saved back with App.setUser.
     */
    private UserBean user;
    /**
     * Each non-empty user-list reply is appended here and the whole list is handed to the adapter;
     * nothing in this class clears it.
     */
    private ArrayList<WechatUserBean> userList = new ArrayList<>();

    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Obtained in onCreate; authWechat and the auth listener both rely on it being set.
     */
    private UMShareAPI mShareAPI;
    /**
     * True from authWechat's deleteOauth call until that call's onComplete, so the one shared
     * listener can tell the delete step from the platform-info step.
     */
    private boolean isDeleteAuth = false;
    /**
     * Starts as the stored user's code, which may be empty; it is replaced by each
     * GET_INVITATION_CODE reply and appended to the mini program path.
     */
    private String invitationCode;
    /**
     * Set by a tap that should open the mini program once a missing code arrives; the code reply
     * clears it.
     */
    private boolean isClick = false;
    /** Set by a rebind tap that waits for the code; the code then runs the authorization. */
    private boolean isAuthClick = false;
    /**
     * Mirrors the last CHECK_BIND_STATE reply and stays false until the first one arrives; it
     * decides what a tap on the auth label does.
     */
    private boolean isBindWechat = false;

    /**
     * ViewInject fields are filled by ViewUtils.inject, either from the activity layout in
     * onCreate or from the inflated header in initView, and are null before that.
     */
    @ViewInject(R.id.wechat_user_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.wechat_program_recycler_view)
    private RecyclerView bRecyclerView;
    @ViewInject(R.id.wechat_user_image)
    private CircleImageView wechatUserImage;
    @ViewInject(R.id.wechat_user_name)
    private TextView wechatUserName;
    @ViewInject(R.id.wechat_user_auth)
    private TextView wechatUserAuth;
    @ViewInject(R.id.share_background)
    private ImageView shareBackground;
    private WechatUserAdapter wechatUserAdapter;
    private WechatProgramAdapter wechatProgramAdapter;
    /**
     * Replaced by each background reply; the share button only checks that it is non-empty.
     */
    private ArrayList<WechatProgramBean> imageList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before inject so the annotated views can be found, and
        // initView must run before showHeadInfo because it injects the header's views.
        setContentView(R.layout.activity_wechat_program);
        ViewUtils.inject(this);

        context = this;
        user = App.getUser(context);
        invitationCode = user.getInvitationCode();
        initView();
        showHeadInfo();

        mShareAPI = UMShareAPI.get(context);
        if (user != null) {
            // The background-image reply dismisses this progress dialog, its failure through the
            // alert.
            Progress.show(context, "请稍候");
            // These three replies arrive in onApiResult in no fixed order; because onResume also
            // runs after onCreate, the bind state is requested twice on first start.
            HttpApi.getShareWechatProgramBackground(this, user.getId(), user.getAccessToken());
            HttpApi.getWechatUserList(this, user.getId(), user.getAccessToken());
            HttpApi.checkBindState(this, user.getId(), user.getAccessToken());
        }
    }

    @Override
    public int setIcon() {
        return 1;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The header is inflated without a parent, so its layout params are set by hand; injecting
        // it binds whichever annotated fields live in the header layout.
        View header = LayoutInflater.from(context).inflate(R.layout.header_wechat_program, null);
        LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(hParams);
        ViewUtils.inject(this, header);

        LinearLayoutManager bLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        bRecyclerView.setLayoutManager(bLayoutManager);
        wechatProgramAdapter = new WechatProgramAdapter(this);
        // Position 0 starts selected, matching the background reply, which shows the first image.
        wechatProgramAdapter.setClickPosition(0);
        wechatProgramAdapter.setAdapterListener(this);
        bRecyclerView.setAdapter(wechatProgramAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListDivider(context, LinearLayoutManager.VERTICAL,
                R.dimen.x1, R.color.border_color));
        wechatUserAdapter = new WechatUserAdapter(context);
        wechatUserAdapter.setAdapterClickListener(this);
        // The header becomes the head item of the user list, so it scrolls with the users.
        wechatUserAdapter.setHeadView(header);
        mRecyclerView.setAdapter(wechatUserAdapter);
    }

    private void showHeadInfo() {
        if (user == null) {
            return;
        }

        ImageUtil.showImageWithoutTransition(context, user.getHeadImgUrl(), wechatUserImage);
        wechatUserName.setText(user.getNickName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checks the bind state each time the screen returns to the foreground, for example
        // after WeChat was opened from here, so the label follows the server.
        HttpApi.checkBindState(this, user.getId(), user.getAccessToken());
    }

    @Override
    @OnClick({R.id.wechat_share_btn, R.id.wechat_open_btn, R.id.wechat_user_auth})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wechat_share_btn:
                // The share takes whatever is currently drawn in shareBackground; the list check
                // only makes sure some background was loaded.
                if (imageList == null || imageList.size() == 0) {
                    Toast.makeText(context, "未获取到图片", Toast.LENGTH_SHORT).show();
                } else {
                    App.shareImage(context, shareBackground, "");
                }
                break;
            case R.id.wechat_open_btn:
                if (StringUtil.isEmpty(invitationCode)) {
                    isClick = true;
                    HttpApi.getInvitationCode(this, user.getId(), user.getAccessToken());
                } else {
                    openWechatProgram();
                }
                break;
            case R.id.wechat_user_auth:
                // When already bound, the tap rebinds through authWechat; when not bound, it opens
                // the mini program, waiting for the invitation code first if none is known yet.
                if (isBindWechat) {
                    if (StringUtil.isEmpty(invitationCode)) {
                        isAuthClick = true;
                        HttpApi.getInvitationCode(this, user.getId(), user.getAccessToken());
                    } else {
                        authWechat();
                    }
                } else {
                    if (StringUtil.isEmpty(invitationCode)) {
                        isClick = true;
                        HttpApi.getInvitationCode(this, user.getId(), user.getAccessToken());
                    } else {
                        openWechatProgram();
                    }
                }
                break;
        }
    }

    private void openWechatProgram() {
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // With invitationCode "C1" the path becomes
        // "/pages/index/index?sharetype=share&invitationCode=C1".
        req.path = "/pages/index/index?sharetype=share&invitationCode=" + invitationCode;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req);
    }

    private void authWechat() {
        // The flag must be set before deleteOauth so that its completion chains into
        // getPlatformInfo rather than being read as user data.
        isDeleteAuth = true;
        mShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    @Override
    public void onApiResult(boolean isSuccess, ApiEnum apiName, ReturnBean bean, int code) {
        if (isSuccess) {
            switch (apiName) {
                case GET_SHARE_WECHAT_PROGRAM_BG:
                    // The progress dialog is dismissed before the empty check, so an empty
                    // background list still closes it.
                    Progress.dismiss(context);
                    imageList = (ArrayList<WechatProgramBean>) bean.getData();
                    if (imageList == null || imageList.size() == 0) {
                        return;
                    }
                    wechatProgramAdapter.refreshData(imageList);
                    // Shows the first image with the plain ImageUtil call, while an item tap goes
                    // through showImage, which also passes the screen width.
                    ImageUtil.showImage(this, imageList.get(0).getImageUrl(), shareBackground);
                    break;
                case GET_WECHAT_USER_LIST:
                    ArrayList<WechatUserBean> list = (ArrayList<WechatUserBean>) bean.getData();
                    // An empty page leaves the adapter and userList unchanged.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    userList.addAll(list);
                    wechatUserAdapter.refreshData(userList);
                    break;
                case SEND_USER_WECHAT_INFO:
                    // Closes the dialog shown in the auth listener and finishes binding by opening
                    // the mini program.
                    Progress.dismiss(context);
                    openWechatProgram();
                    break;
                case CHECK_BIND_STATE:
                    isBindWechat = (Boolean) bean.getData();
                    if (isBindWechat) {
                        wechatUserAuth.setText("重新绑定");
                    } else {
                        wechatUserAuth.setText("去绑定");
                    }
                    // Fetches a missing code in the background with no flag set, so nothing
                    // follows its reply unless a tap has set a flag meanwhile.
                    if (StringUtil.isEmpty(invitationCode)) {
                        HttpApi.getInvitationCode(this, user.getId(), user.getAccessToken());
                    }
                    break;
                case GET_INVITATION_CODE:
                    invitationCode = (String) bean.getData();
                    // isAuthClick is checked first: when both flags are set only authWechat runs,
                    // and isClick stays true until a later code reply.
                    if (isAuthClick) {
                        isAuthClick = false;
                        authWechat();
                    } else if (isClick) {
                        isClick = false;
                        openWechatProgram();
                    }
                    break;
            }
        } else {
            // Only these three calls show an alert on failure; a failed bind-state or code request
            // is silent, and any pending flag stays set.
            switch (apiName) {
                case GET_SHARE_WECHAT_PROGRAM_BG:
                    App.showApiAlert(context, bean, "获取背景图失败");
                    break;
                case GET_WECHAT_USER_LIST:
                    App.showApiAlert(context, bean, "获取用户列表失败");
                    break;
                case SEND_USER_WECHAT_INFO:
                    App.showApiAlert(context, bean, "绑定用户信息失败");
                    break;
            }
        }
    }

    @Override
    public String setTitle() {
        return "我的小程序";
    }

    @Override
    public void onAdapterItemClick(int position, WechatProgramBean bean) {
        // Marks the tapped item as selected in the adapter, then loads its image into the shared
        // background.
        wechatProgramAdapter.setClickPosition(position);
        showImage(bean.getImageUrl());
    }

    private void showImage(String url) {
        // Passes the width from ScreenUtil along with a new, unattached RelativeLayout to
        // ImageUtil.
        int width = ScreenUtil.getScreenWidth(context);
        ImageUtil.showImage(context, url, shareBackground, width, true, new RelativeLayout(context));
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        finishRefresh();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        finishRefresh();
    }

    private void finishRefresh() {

    }

    @Override
    public void onWehcatUserItemClick(int position, WechatUserBean bean) {

    }

    /**
     * Copies each recognised platform-info key into the matching bean setter and ignores unknown
     * keys. For example, {"openid": "o1", "name": "n1"} sets only openid and name and leaves every
     * other field at its default.
     */
    private ThirdPartyAttrBean getBean(Map<String, String> data) {
        ThirdPartyAttrBean bean = new ThirdPartyAttrBean();

        String loggedKeys = "";
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String value = entry.getValue();
            String key = entry.getKey();
            // only keys are logged, values may hold tokens
            loggedKeys += "key=" + key + ", ";
            if (key.equals("country")) {
                bean.setCountry(value);
            } else if (key.equals("unionid")) {
                bean.setUnionid(value);
            } else if (key.equals("gender")) {
                bean.setGender(value);
            } else if (key.equals("city")) {
                bean.setCity(value);
            } else if (key.equals("openid")) {
                bean.setOpenid(value);
            } else if (key.equals("language")) {
                bean.setLanguage(value);
            } else if (key.equals("profile_image_url")) {
                bean.setProfileImageUrl(value);
            } else if (key.equals("accessToken")) {
                bean.setAccessToken(value);
            } else if (key.equals("uid")) {
                bean.setUid(value);
            } else if (key.equals("province")) {
                bean.setProvince(value);
            } else if (key.equals("name")) {
                bean.setName(value);
            } else if (key.equals("iconurl")) {
                bean.setIconurl(value);
            } else if (key.equals("expiration")) {
                bean.setExpiration(value);
            } else if (key.equals("expires_in")) {
                bean.setExpiresIn(value);
            } else if (key.equals("refreshToken")) {
                bean.setRefreshToken(value);
            }
        }
        // Logs at error level on every authorization, listing only key names such as "key=openid,
        // key=name, ".
        Log.e("WechatProgramActivity", "wechat user data:" + loggedKeys);

        return bean;
    }

    /**
     * One listener serves both binding steps; isDeleteAuth tells it which step has just completed.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA plat, int action, Map<String, String> data) {
            // The delete step's completion clears the flag and asks for platform info with this
            // same listener, so the next completion carries the user data and takes the else
            // branch.
            if (isDeleteAuth) {
                isDeleteAuth = false;
                mShareAPI.getPlatformInfo(WechatProgramActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
            } else {

                // The user is updated and saved before the server call, so the header shows the
                // new avatar and nickname even if the upload later fails.
                ThirdPartyAttrBean bean = getBean(data);
                user.setUnionid(bean.getUnionid());
                user.setOpenid(bean.getOpenid());
                user.setNickName(bean.getName());
                user.setSex(bean.getGender());
                user.setProvince(bean.getProvince());
                user.setCity(bean.getCity());
                user.setCountry(bean.getCountry());
                user.setHeadImgUrl(bean.getProfileImageUrl());
                App.setUser(context, user);

                showHeadInfo();
                if (user != null) {
                    // Dismissed by the SEND_USER_WECHAT_INFO success reply, which then opens the
                    // mini program.
                    Progress.show(context, "请稍候");
                    HttpApi.sendUserWechatInfo(WechatProgramActivity.this, user.getId(), user.getAccessToken(), bean.getOpenid(), bean.getName(),
                            bean.getGender(), bean.getProvince(), bean.getCity(), bean.getCountry(), bean.getProfileImageUrl(), bean.getUnionid());
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };
}
