/*
 * Builds the personal-center tab: it inflates the layout, injects the annotated views, shows
 * signed-out placeholder values, and sizes the top card and the fill strip once the first layout
 * pass reports real heights. Each onResume reloads the cached user from App and asks HttpApi for
 * the unread-message count and fresh user info. onApiResult then writes the replies into the views
 * and back into the App cache. The user field is shared state: updateView, isZongJian, the click
 * handler and the WeChat auth listener all read it, and the listener also writes WeChat profile
 * fields into it before sending them to the server.
 */
package com.misanix.xiamen.findcouponsnet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.activity.BenefitActivityV2;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.MaterialActivity;
import com.misanix.xiamen.findcouponsnet.activity.MoneyDetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.QueryOrderActivity;
import com.misanix.xiamen.findcouponsnet.activity.SettingActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShareImageActivityV2;
import com.misanix.xiamen.findcouponsnet.activity.ShouCangJiaActivity;
import com.misanix.xiamen.findcouponsnet.activity.TaoYouDingDanActivity;
import com.misanix.xiamen.findcouponsnet.activity.UpgradeVIPActivity;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.activity.WechatProgramActivity;
import com.misanix.xiamen.findcouponsnet.activity.WodeTuanDuiActivityV2;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.ThirdPartyAttrBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.callback.OnChangeTabListener;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogAlertSimple;
import com.misanix.xiamen.findcouponsnet.widget.SwipeScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

/**
 * 个人中心
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used by onApiResult when user info fails with no reply, and by getBean.
     */
    private final String TAG = "MineFragment";
    /**
     * Set from getActivity() in the inflating initView and used for resources, App calls and
     * toasts; it is null until that method has run.
     */
    private Context context;
    private View view;

    /**
     * Current user, first taken from App's cache in onResume and then replaced by the server copy
     * in onApiResult; it may be null when nobody is signed in.
     */
    private UserBean user;
    /**
     * Header block whose measured height drives the height of cardTop in initParams.
     */
    @ViewInject(R.id.user_center_head_layout)
    private RelativeLayout headInfoLayout;
    @ViewInject(R.id.user_card_top)
    private ImageView cardTop;
    /**
     * Coloured strip whose height initParams sets to the screen height minus the scroll view's
     * height.
     */
    @ViewInject(R.id.fill_view)
    private TextView fillView;
    @ViewInject(R.id.swipe_scroll_view)
    private SwipeScrollView swipeScrollView;//滑动控件
    private OnChangeTabListener onChangeTabListener;//切换tab

    /**
     * Forced re-login alert, shown only when GET_USER_INFO fails with code 19.
     */
    private DialogAlertSimple dialogAlert;

    //页面内容控件
    @ViewInject(R.id.user_total_benefit_amount)
    private TextView totalBenefitAmountTv;//个人总收益
    @ViewInject(R.id.user_zhi_shu_tui_shou_count)
    private TextView zhiShuTuiShouCountTv;
    /**
     * Shows either the team size or the lower-level count, chosen by isZongJian, and
     * tuiShouXiaJiTextTv's label is switched to match.
     */
    @ViewInject(R.id.user_tui_shou_xia_ji_count)
    private TextView tuiShouXiaJiCountTv;
    /**
     * Unread-message badge: hidden by default and on any failure or zero count, and shown and
     * positioned by setCountText.
     */
    @ViewInject(R.id.user_xiao_xi_count)
    private TextView userXiaoXiTv;

    /**
     * Clickable only while signed out, because onResume attaches or clears its click listener
     * according to the login state.
     */
    @ViewInject(R.id.user_phone_number)
    private TextView userPhoneNumberTv;
    @ViewInject(R.id.user_head_image)
    private CircleImageView userHeadImageIv;//用户头像
    @ViewInject(R.id.vip_type_text1)
    private TextView vipTypeText1;
    @ViewInject(R.id.vip_type_text2)
    private TextView vipTypeText2;
    @ViewInject(R.id.icon_vip_type)
    private ImageView vipTypeIv;
    @ViewInject(R.id.lei_ji_shou_yi_text)
    private TextView leiJiShouYiText;//累计收益
    @ViewInject(R.id.user_tui_shou_text)
    private TextView tuiShouXiaJiTextTv;
    /**
     * Obtained after the views are ready and used only to fetch the WeChat profile when the
     * signed-in user has no unionid.
     */
    private UMShareAPI mShareAPI;

    public MineFragment() {
    }

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    /**
     * The order matters: context must be set and ViewUtils.inject must run before initView(),
     * initParams and initDialog, because all three read injected fields or context and would hit
     * null otherwise.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        context = getActivity();
        ViewUtils.inject(this, view);
        initView();
        initParams();
        initDialog();
        mShareAPI = UMShareAPI.get(context);
        return view;
    }

    /**
     * Fills every field with a neutral default so the screen looks complete before updateView has
     * any user data.
     */
    private void initView() {
        userPhoneNumberTv.setText("");
        zhiShuTuiShouCountTv.setText("0");
        tuiShouXiaJiCountTv.setText("0");
        totalBenefitAmountTv.setText("0.0元");
        tuiShouXiaJiTextTv.setText("直属会员下级");
        leiJiShouYiText.setText("累计收益");
        userXiaoXiTv.setVisibility(View.GONE);
        vipTypeIv.setImageResource(R.mipmap.icon_vip);
        vipTypeText1.setText("高级会员");
        vipTypeText2.setText("升级VIP会员");
        swipeScrollView.setScrollAble(true);
    }

    /**
     * Heights are zero before the first layout pass, so the sizing waits for a global-layout
     * callback on the header block.
     */
    private void initParams() {
        headInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: if the header measures 600 px and x20 resolves to 20 px, the card gets
                // a height of 580 px.
                int height = (int) (headInfoLayout.getHeight() - context.getResources().getDimension(R.dimen.x20));
                setParam(height);
                // The listener removes itself so that later layout passes, including the ones
                // caused by the setLayoutParams calls here, do not resize the views again.
                headInfoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);//只执行一次
                //填充颜色高度
                int swipeScrollHeight = swipeScrollView.getHeight();
                // Example: on a 1920 px screen with a 1700 px scroll view, the fill strip becomes
                // 220 px tall.
                int topHeight = ScreenUtil.getScreenHeight(context) - swipeScrollHeight;
                LinearLayout.LayoutParams fillViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topHeight);
                fillView.setLayoutParams(fillViewParams);
            }
        });
    }

    /**
     * The card's width is the screen width minus x60, with x30 margins on each side. If those
     * dimensions resolve to 60 and 30 px, a 1080 px screen gives a 1020 px card with 30 px on
     * either side; the top margin is x100.
     */
    private void setParam(int height) {
        int width = (int) (ScreenUtil.getScreenWidth(context) - context.getResources().getDimension(R.dimen.x60));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.topMargin = (int) context.getResources().getDimension(R.dimen.x100);
        lp.leftMargin = (int) context.getResources().getDimension(R.dimen.x30);
        lp.rightMargin = (int) context.getResources().getDimension(R.dimen.x30);
        cardTop.setLayoutParams(lp);
    }

    /**
     * Neither an outside touch nor the back key closes this alert, so the button, which opens
     * SettingActivity, is the user's way out.
     */
    private void initDialog() {
        //设置提醒弹框
        dialogAlert = new DialogAlertSimple(context);
        dialogAlert.setCustomMessage("您的账号已在别处登陆，请退出重新登录。");
        dialogAlert.setTouchOutsideCancelable(false);//点击外部不关闭窗口
        dialogAlert.setBackEnable(false);//按返回键是否可以关闭弹框
        dialogAlert.setWindowListener(new DialogAlertSimple.OnWindowAlertListener() {
            @Override
            public void onButtonClick() {
                //跳转到设置界面
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
    }

    public void setOnChangeTabListener(OnChangeTabListener onChangeTabListener) {
        this.onChangeTabListener = onChangeTabListener;
    }

    /**
     * The user is re-read on every resume so that a sign-in or sign-out made on another screen
     * shows up. Both requests are asynchronous, so updateView first renders the cached copy and
     * onApiResult renders again when the replies arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        //更新用户信息
        user = App.getUser(context);
        //获取未读消息数
        if (user != null)
            HttpApi.getMessageNotReadCount(this, user.getId(), user.getAccessToken());
        if (App.isUserLogin(context)) {//已经登录
            // A view holds one OnClickListener, so clearing it here also drops the listener bound
            // by the @OnClick injection and makes the head and phone number inert while signed in.
            userPhoneNumberTv.setOnClickListener(null);
            userHeadImageIv.setOnClickListener(null);
        } else {
            userPhoneNumberTv.setOnClickListener(this);
            userHeadImageIv.setOnClickListener(this);
        }
        if (user != null)
            HttpApi.getUserInfo(this, user.getId(), user.getAccessToken());
        updateView();
        // The swipe limit is set from the card height minus x20. A new one-shot listener is added
        // on each resume and removes itself after its first callback.
        cardTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = (int) (cardTop.getHeight() - context.getResources().getDimension(R.dimen.x20));
                swipeScrollView.setMaxLength(height);
                cardTop.getViewTreeObserver().removeOnGlobalLayoutListener(this);//只执行一次
            }
        });
    }

    /**
     * xUtils binds every listed id to this method when inject runs; the head image and phone
     * number are bound again, or cleared, in onResume.
     */
    @OnClick({
            R.id.user_yu_e_layout, R.id.user_tui_guang_ding_dan, R.id.user_tui_shou_xia_ji_layout,
            R.id.user_zhi_shu_tui_shou_layout, R.id.user_tuan_dui_shou_yi, R.id.user_xiao_xi_dong_tai,
            R.id.user_su_cai_quan, R.id.user_ke_fu, R.id.user_shou_cang_jia,
            R.id.user_gou_mai_jiao_cheng, R.id.user_yao_qing_hao_you, R.id.user_ding_dan_cha_xun,
            R.id.user_card_bottom, R.id.user_head_image, R.id.user_phone_number, R.id.user_guide,
            R.id.user_wo_de_tuan_dui, R.id.user_wechat_program, R.id.user_setting
    })
    @Override
    public void onClick(View v) {
        // One bundle is shared by all branches. The web entries put a "url" into it, while several
        // others pass it empty or pass null instead.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Most rows go through App.checkUserLogin with the target screen. The
            // customer-service, tutorial and guide pages and the material circle open directly
            // through IntentUtil.
            case R.id.user_yu_e_layout:
                //余额
                App.checkUserLogin(getActivity(), MoneyDetailActivity.class, bundle);
                EventUtil.addEvent(context, "personal_click_balance");
                break;
            case R.id.user_tui_guang_ding_dan:
                //我的淘友订单
                App.checkUserLogin(getActivity(), TaoYouDingDanActivity.class, null);
                EventUtil.addEvent(context, "personal_click_order");
                break;
            case R.id.user_tui_shou_xia_ji_layout:
                //跳转我的团队
                App.checkUserLogin(getActivity(), WodeTuanDuiActivityV2.class, null);
                break;
            case R.id.user_zhi_shu_tui_shou_layout:
                //我的团队
                App.checkUserLogin(getActivity(), WodeTuanDuiActivityV2.class, null);
                break;
            case R.id.user_tuan_dui_shou_yi:
                //团队收益
                App.checkUserLogin(getActivity(), BenefitActivityV2.class, null);
                EventUtil.addEvent(context, "personal_click_income");
                break;
            case R.id.user_wo_de_tuan_dui:
                //我的团队
                App.checkUserLogin(getActivity(), WodeTuanDuiActivityV2.class, null);
                EventUtil.addEvent(context, "personal_click_team");
                break;
            case R.id.user_setting:
                //设置
                App.checkUserLogin(getActivity(), SettingActivity.class, bundle);
                break;
            case R.id.user_ke_fu:
                //客服
                bundle.putString("url", App.webAddress + "contact");
                IntentUtil.getInstance().jumpDetail(context, WebActivity.class, bundle, false);
                break;
            case R.id.user_shou_cang_jia:
                //收藏夹
                App.checkUserLogin(getActivity(), ShouCangJiaActivity.class, bundle);
                EventUtil.addEvent(context, "favorite_view", "来源", "个人中心");
                break;
            case R.id.user_gou_mai_jiao_cheng:
                //购买教程
                bundle.putString("url", App.webAddress + "guide");
                IntentUtil.getInstance().jumpDetail(context, WebActivity.class, bundle, false);
                break;
            case R.id.user_guide:
                //新手指引
                bundle.putString("url", App.webAddress + "fresh/index");
                IntentUtil.getInstance().jumpDetail(context, WebActivity.class, bundle, false);
                break;
            case R.id.user_yao_qing_hao_you:
                //邀请好友
                App.checkUserLogin(getActivity(), ShareImageActivityV2.class, null);
                EventUtil.addEvent(context, "personal_click_invite");
                break;
            case R.id.user_ding_dan_cha_xun:
                //查询订单
                App.checkUserLogin(getActivity(), QueryOrderActivity.class, bundle);
                EventUtil.addEvent(context, "personal_click_searchorder");
                break;
            case R.id.user_xiao_xi_dong_tai:
                //消息动态
                bundle.putString("url", App.webAddress + "message/index");
                // Unlike the other web pages, the message page goes through App.checkUserLogin
                // rather than opening WebActivity directly.
                App.checkUserLogin(getActivity(), WebActivity.class, bundle);
                break;
            case R.id.user_su_cai_quan:
                //素材圈
                IntentUtil.getInstance().jumpDetail(context, MaterialActivity.class, null, false);
                break;
            case R.id.user_card_bottom:
                //升级VIP
                App.checkUserLogin(getActivity(), UpgradeVIPActivity.class, null);
                break;
            // Both ids fall through to the same login jump. It only fires while signed out,
            // because onResume removes these listeners once the user is signed in.
            case R.id.user_phone_number:
            case R.id.user_head_image:
                //登录
                IntentUtil.getInstance().jumpLogin(getActivity(), LoginActivity.class);
                break;
            case R.id.user_wechat_program:
                //微信小程序，未绑定微信时先获取微信信息
                if (App.isUserLogin(context) && user != null) {
                    if (!StringUtil.isEmpty(user.getUnionid())) {
                        //已经绑定
                        App.checkUserLogin(context, WechatProgramActivity.class, null);
                    } else {
                        mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, umAuthListener);
                    }
                } else {
                    bundle.putBoolean("isCheck", true);
                    IntentUtil.getInstance().jumpDetail(context, LoginActivity.class, bundle, false);
                }
                break;
        }
    }

    /**
     * Results are dispatched on the success flag first and then on which API answered. An API with
     * no case in a branch is ignored.
     */
    @Override
    public void onApiResult(boolean isSuccess, ApiEnum api, ReturnBean returnBean, int requestFlag) {
        if (isSuccess) {
            switch (api) {
                case GET_USER_INFO:
                    // The server copy is cached through App.setUser even when it is null, but the
                    // view is redrawn only for a non-null user.
                    user = (UserBean) returnBean.getData();
                    App.setUser(context, user);
                    if (user != null)
                        updateView();
                    break;
                case GET_MESSAGE_NOT_READ_COUNT:
                    // The unread count is expected to arrive as an Integer payload. A count of
                    // zero or less hides the badge instead of showing it.
                    int count = (Integer) returnBean.getData();
                    if (count > 0) {
                        setCountText(count);
                    } else {
                        userXiaoXiTv.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            switch (api) {
                case GET_USER_INFO:
                    // A null returnBean means there is no parsed reply to inspect, so the failure
                    // is only logged.
                    if (returnBean == null) {//返回值为空
                        Log.e(TAG, "获取用户信息失败");
                        return;
                    }
                    // Code 19 is the only failure code acted on; it opens the re-login alert
                    // prepared in initDialog.
                    if (returnBean.getCode() == 19) {//在别处登录
                        dialogAlert.show();//提示用户重新登录
                    }
                    break;
                case SEND_USER_WECHAT_INFO:
                    App.showApiAlert(context, returnBean, "绑定用户信息失败");
                    break;
                case GET_MESSAGE_NOT_READ_COUNT:
                    //获取未读数失败时隐藏角标
                    userXiaoXiTv.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The count is shown in three ranges, and the left margin narrows as the text widens. Example:
     * 7 shows "7" at x110, 42 shows "42" at x100, and 150 shows "99+" at x90; the top margin is
     * always x15. It is only called with counts above zero.
     */
    private void setCountText(int count) {
        userXiaoXiTv.setVisibility(View.VISIBLE);
        if (count < 10) {
            userXiaoXiTv.setText(count + "");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) context.getResources().getDimension(R.dimen.x110);
            lp.topMargin = (int) context.getResources().getDimension(R.dimen.x15);
            userXiaoXiTv.setLayoutParams(lp);
        } else if (count < 100) {
            userXiaoXiTv.setText(count + "");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) context.getResources().getDimension(R.dimen.x100);
            lp.topMargin = (int) context.getResources().getDimension(R.dimen.x15);
            userXiaoXiTv.setLayoutParams(lp);
        } else {
            userXiaoXiTv.setText("99+");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) context.getResources().getDimension(R.dimen.x90);
            lp.topMargin = (int) context.getResources().getDimension(R.dimen.x15);
            userXiaoXiTv.setLayoutParams(lp);
        }
    }

    /**
     * Two independent parts: the avatar and phone number follow App.isUserLogin, and the
     * statistics and VIP texts follow whether user is null.
     */
    private void updateView() {
        if (App.isUserLogin(context)) {//已经登录
            userHeadImageIv.setImageResource(R.mipmap.icon_user_login);
            userPhoneNumberTv.setText(StringUtil.getSecretPhoneNumber(user.getPhoneNumber()));
        } else {//未登录
            userHeadImageIv.setImageResource(R.mipmap.icon_user_logout);
            userPhoneNumberTv.setText("未登录");
        }
        if (user != null) {
            zhiShuTuiShouCountTv.setText(user.getImmediateNum() + "");
            // For VIP types 5, 6 and 7 the second counter shows the whole team size; for all other
            // types it shows the lower-level count.
            if (isZongJian()) {
                tuiShouXiaJiTextTv.setText("团队总人数");
                tuiShouXiaJiCountTv.setText(user.getTeamNum() + "");
            } else {
                tuiShouXiaJiTextTv.setText("直属会员下级");
                tuiShouXiaJiCountTv.setText(user.getLowerLevelNum() + "");
            }
            //根据vip类型，现实首页的统计数据
            switch (user.getVipType()) {
                case 1:
                    //累计收益 高级会员
                    leiJiShouYiText.setText("累计收益");
                    totalBenefitAmountTv.setText(user.getEstimateProfit() + "元");
                    vipTypeText1.setText("高级会员");
                    vipTypeText2.setText("升级VIP");
                    break;
                case 2:
                    //累计收益 普通会员
                    leiJiShouYiText.setText("累计收益");
                    totalBenefitAmountTv.setText(user.getEstimateProfit() + "元");
                    vipTypeText1.setText("普通会员");
                    vipTypeText2.setText("升级VIP");
                    break;
                case 5:
                    //累计收益 总监推手
                    leiJiShouYiText.setText("累计收益");
                    totalBenefitAmountTv.setText(user.getEstimateProfit() + "元");
                    vipTypeText1.setText("总监推手");
                    vipTypeText2.setText("升级VIP");
                    break;
                case 6:
                    //累计收益 VIP会员
                    leiJiShouYiText.setText("累计收益");
                    totalBenefitAmountTv.setText(user.getEstimateProfit() + "元");
                    // Types 6 and 7 append the expiry date from getVipValidTime to the label and
                    // offer renewal instead of an upgrade.
                    vipTypeText1.setText("VIP会员  " + TimeUtil.getDateInYD(user.getVipValidTime()) + "到期");
                    vipTypeText2.setText("续费");
                    break;
                case 7:
                    //累计团队收益 联合创始人
                    leiJiShouYiText.setText("累计团队收益");
                    // The total is divided by 100.0 before formatting. For example, 12345 becomes
                    // 123.45, which is passed to getFormatPrice and then gets the 元 suffix.
                    totalBenefitAmountTv.setText(StringUtil.getFormatPrice(user.getTotalProfit() / 100.0) + "元");
                    vipTypeText1.setText("联合创始人  " + TimeUtil.getDateInYD(user.getVipValidTime()) + "到期");
                    vipTypeText2.setText("续费");
                    break;
                // An unknown VIP type still shows the estimated profit, but clears both VIP texts.
                default:
                    leiJiShouYiText.setText("累计收益");
                    totalBenefitAmountTv.setText(user.getEstimateProfit() + "元");
                    vipTypeText1.setText("");
                    vipTypeText2.setText("");
                    break;
            }
        } else {
            // With no user, totalBenefitAmountTv and the counters keep whatever they last showed,
            // such as the defaults from initView().
            leiJiShouYiText.setText("累计收益");
            vipTypeText1.setText("未登录");
            vipTypeText2.setText("");
        }
    }

    //判断是不是总监
    private boolean isZongJian() {
        if (user == null) return false;
        if (user.getVipType() == 5 || user.getVipType() == 6 || user.getVipType() == 7)
            return true;
        return false;
    }

    /**
     * Receives the result of the getPlatformInfo call made in onClick for a signed-in user who has
     * no unionid yet.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The WeChat profile is copied into the shared user and cached before the mini-program
            // screen opens, and is then posted to the server. A failed post surfaces through the
            // SEND_USER_WECHAT_INFO case in onApiResult.
            ThirdPartyAttrBean bean = getBean(map);
            user.setUnionid(bean.getUnionid());
            user.setOpenid(bean.getOpenid());
            user.setNickName(bean.getName());
            user.setSex(bean.getGender());
            user.setProvince(bean.getProvince());
            user.setCity(bean.getCity());
            user.setCountry(bean.getCountry());
            user.setHeadImgUrl(bean.getProfileImageUrl());
            App.setUser(context, user);
            App.checkUserLogin(context, WechatProgramActivity.class, null);
            if (user != null)
                HttpApi.sendUserWechatInfo(MineFragment.this, user.getId(), user.getAccessToken(), bean.getOpenid(), bean.getName(), bean.getGender(), bean.getProvince(),
                        bean.getCity(), bean.getCountry(), bean.getProfileImageUrl(), bean.getUnionid());
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(context, "取消绑定", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Only the listed keys are copied into the bean and any other key is skipped. A key missing
     * from the map leaves that bean field at whatever ThirdPartyAttrBean starts with.
     */
    private ThirdPartyAttrBean getBean(Map<String, String> map) {
        ThirdPartyAttrBean bean = new ThirdPartyAttrBean();
        String infoMsg = "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            String key = entry.getKey();
            //只记录键名，避免令牌等敏感值写入日志
            infoMsg += "key=" + key + ", ";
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
        // The log carries only the key names collected in the loop, such as "key=city, key=openid,
        // ".
        Log.e(TAG, "wechat user data:" + infoMsg);
        return bean;
    }
}
