/*
 * Lists each server endpoint the app calls as one enum constant. Each constant holds a type flag,
 * an HTTP verb, an API path and a Gson TypeToken for the ReturnBean wrapper and payload type its
 * response is parsed into. getUrl, getMethod and getTypeToken together give what a request needs:
 * the address, the verb and the deserialization target. getUrl joins the path to the static
 * App.serverAddress on every call, so that field must hold the server root before any address is
 * built. Constants are immutable and are created once, when the enum class is loaded.
 */
package com.misanix.xiamen.findcouponsnet.http;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.bean.ActivityBean;
import com.misanix.xiamen.findcouponsnet.bean.AgentEarningBean;
import com.misanix.xiamen.findcouponsnet.bean.AgentTeamBean;
import com.misanix.xiamen.findcouponsnet.bean.ApplyAgentBean;
import com.misanix.xiamen.findcouponsnet.bean.CircleTypeBean;
import com.misanix.xiamen.findcouponsnet.bean.CommodityBean;
import com.misanix.xiamen.findcouponsnet.bean.ConfigBean;
import com.misanix.xiamen.findcouponsnet.bean.CouponBean;
import com.misanix.xiamen.findcouponsnet.bean.CouponUpdateBean;
import com.misanix.xiamen.findcouponsnet.bean.ExchangeCommodityBean;
import com.misanix.xiamen.findcouponsnet.bean.FavoriteGoodBean;
import com.misanix.xiamen.findcouponsnet.bean.HotSearchBean;
import com.misanix.xiamen.findcouponsnet.bean.IntegralBean;
import com.misanix.xiamen.findcouponsnet.bean.IntegralOrderBean;
import com.misanix.xiamen.findcouponsnet.bean.InviteCodeBean;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.MainTabBean;
import com.misanix.xiamen.findcouponsnet.bean.MaterialBean;
import com.misanix.xiamen.findcouponsnet.bean.MessageBean;
import com.misanix.xiamen.findcouponsnet.bean.MoneyDetailBean;
import com.misanix.xiamen.findcouponsnet.bean.MoneyLogBeanV1;
import com.misanix.xiamen.findcouponsnet.bean.NormalOrderBean;
import com.misanix.xiamen.findcouponsnet.bean.OrderBean;
import com.misanix.xiamen.findcouponsnet.bean.OrderInfoBean;
import com.misanix.xiamen.findcouponsnet.bean.ProfitRateBean;
import com.misanix.xiamen.findcouponsnet.bean.QueryBean;
import com.misanix.xiamen.findcouponsnet.bean.ReportBean;
import com.misanix.xiamen.findcouponsnet.bean.ResourceBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.SearchTaobaoBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareBackgroundBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareImageBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareParamBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareTaskBean;
import com.misanix.xiamen.findcouponsnet.bean.SplashBean;
import com.misanix.xiamen.findcouponsnet.bean.TaobaoCouponBean;
import com.misanix.xiamen.findcouponsnet.bean.TaskCompletionBean;
import com.misanix.xiamen.findcouponsnet.bean.TaskWithdrawBean;
import com.misanix.xiamen.findcouponsnet.bean.UpdateBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.bean.VerifyCodeBean;
import com.misanix.xiamen.findcouponsnet.bean.VideoBean;
import com.misanix.xiamen.findcouponsnet.bean.WechatProgramBean;
import com.misanix.xiamen.findcouponsnet.bean.WechatUserBean;

import java.util.List;

public enum ApiEnum {
    
    /**
     * Account and session endpoints come first. Each constant ends with an anonymous TypeToken
     * subclass ("{}") because Gson reads the full generic type, here ReturnBean<String[]>, from
     * the subclass's superclass signature; without the subclass, erasure would leave only the raw
     * ReturnBean. GET_COMPANY_SERVER is the only constant whose payload is a plain String array.
     */
    GET_COMPANY_SERVER(0, HttpRequest.HttpMethod.GET, "api/agent/getSource", new TypeToken<ReturnBean<String[]>>() {}),
    LOGIN(0, HttpRequest.HttpMethod.GET, "api/user/loginByPhone", new TypeToken<ReturnBean<UserBean>>() {}),// 手机号登录
    REGISTER(0, HttpRequest.HttpMethod.GET, "api/user/loginByDownloadPage", new TypeToken<ReturnBean<UserBean>>() {}),// 注册
    UPDATE_PASSWORD(0, HttpRequest.HttpMethod.GET, "api/user/changeByPhone", new TypeToken<ReturnBean<UserBean>>() {}),// 更改密码
    LOGIN_AS_AGENT(0, HttpRequest.HttpMethod.GET, "api/agent/loginAgent", new TypeToken<ReturnBean<UserBean>>() {}),
    GET_VERIFY_CODE(0, HttpRequest.HttpMethod.GET, "api/user/getVerifyCode", new TypeToken<ReturnBean<VerifyCodeBean>>() {}),// 获取验证码
    LOGIN_AS_GUEST(0, HttpRequest.HttpMethod.GET, "api/user/loginAsGuest", new TypeToken<ReturnBean<UserBean>>() {}),
    /**
     * LOGOUT and USER_SIGNIN parse into ReturnBean<Object>, so Gson fills any payload with generic
     * maps, lists, strings or doubles, and only the wrapper itself has a fixed shape.
     */
    LOGOUT(0, HttpRequest.HttpMethod.GET, "api/user/quit", new TypeToken<ReturnBean<Object>>() {}),// 退出登录
    USER_SIGNIN(0, HttpRequest.HttpMethod.GET, "api/user/signin", new TypeToken<ReturnBean<Object>>() {}),// 签到
    
    GET_INVITE_CODE(0, HttpRequest.HttpMethod.GET, "api/user/getInvitationCode", new TypeToken<ReturnBean<InviteCodeBean>>() {}),// 获取邀请码
    /**
     * List endpoints wrap the payload type in List<...> inside the token. Giving a list response a
     * single-bean token would make Gson find a JSON array where it expects an object and fail to
     * parse.
     */
    GET_INTEGRAL_COMMODITY_LIST(0, HttpRequest.HttpMethod.POST, "api/commodity/getIntegralCommodities", new TypeToken<ReturnBean<List<CommodityBean>>>() {}),// 获取积分兑换商品
    EXCHANGE_INTEGRAL_COMMODITY(0, HttpRequest.HttpMethod.POST, "api/commodity/exchangeIntegralCommodity", new TypeToken<ReturnBean<ExchangeCommodityBean>>() {}),// 兑换商品
    GET_INTEGRAL_LIST(0, HttpRequest.HttpMethod.POST, "api/integrallog/getIntegralLogs", new TypeToken<ReturnBean<List<IntegralBean>>>() {}),// 获取积分记录
    GET_INTEGRAL_ITEM(0, HttpRequest.HttpMethod.POST, "api/integrallog/getIntegralLog", new TypeToken<ReturnBean<IntegralBean>>() {}),// 获取积分记录详情
    GET_MONEY_LIST(0, HttpRequest.HttpMethod.POST, "api/moneylog/getMoneyLogs", new TypeToken<ReturnBean<List<MoneyLogBeanV1>>>() {}), //获取余额记录
    GET_MONEY_ITEM(0, HttpRequest.HttpMethod.POST, "api/moneylog/getMoneyLog", new TypeToken<ReturnBean<MoneyLogBeanV1>>() {}),// 获取余额记录详情
    GET_ORDER_DETAIL(0, HttpRequest.HttpMethod.GET, "api/order/getOrder", new TypeToken<ReturnBean<NormalOrderBean>>() {}),// 获取订单详情
    GET_INTEGRAL_ORDER_LIST(0, HttpRequest.HttpMethod.POST, "api/order/getIntegralOrders", new TypeToken<ReturnBean<List<IntegralOrderBean>>>() {}),// 获取积分订单列表
    /**
     * GET_ORDER_DETAIL, GET_ORDER_LIST, COMMIT_ORDER and GET_FRIEND_ORDER_LIST all parse into
     * NormalOrderBean, so any change to that bean affects all four responses.
     */
    GET_ORDER_LIST(0, HttpRequest.HttpMethod.POST, "api/order/getOrders", new TypeToken<ReturnBean<List<NormalOrderBean>>>() {}),
    COMMIT_ORDER(0, HttpRequest.HttpMethod.GET, "api/order/bindUser", new TypeToken<ReturnBean<NormalOrderBean>>() {}),// 补充我的订单
    GET_RESOURCE(0, HttpRequest.HttpMethod.GET, "api/resource/getByCategories", new TypeToken<ReturnBean<List<ResourceBean>>>() {}),// 按类别获取资源
    GET_USER_INFO(0, HttpRequest.HttpMethod.GET, "api/user/getInfo", new TypeToken<ReturnBean<UserBean>>() {}),// 获取个人信息
    SET_MASTER(0, HttpRequest.HttpMethod.GET, "api/user/setMaster", new TypeToken<ReturnBean<Object>>() {}),// 设置师傅
    GET_FRIEND_LIST(0, HttpRequest.HttpMethod.GET, "api/user/getApprentices", new TypeToken<ReturnBean<List<UserBean>>>() {}),// 获取徒弟列表
    /**
     * GET_MONEY calls api/user/withdraw, while GET_AGENT_MONEY below calls api/agent/withdraw.
     * Both use GET and an untyped Object payload, so the path alone tells them apart.
     */
    GET_MONEY(0, HttpRequest.HttpMethod.GET, "api/user/withdraw", new TypeToken<ReturnBean<Object>>() {}),// 提取余额
    GET_FRIEND_ORDER_LIST(0, HttpRequest.HttpMethod.POST, "api/order/getApprenticesOrders", new TypeToken<ReturnBean<List<NormalOrderBean>>>() {}),// 获取徒弟订单
    SET_APP_CHANNEL(0, HttpRequest.HttpMethod.GET, "api/user/setUserSource", new TypeToken<ReturnBean<Object>>() {}),// 设置用户来源
    REPORT_ADVISE(0, HttpRequest.HttpMethod.POST, "api/user/feedback", new TypeToken<ReturnBean<ReportBean>>() {}),// 意见反馈
    CHECK_UPDATE(0, HttpRequest.HttpMethod.GET, "api/versionlog/getNewestVersionLog", new TypeToken<ReturnBean<UpdateBean>>() {}),// 更新
    
    /**
     * Coupon, agent and product endpoints follow. Here the verb changes from one constant to the
     * next, so copy the verb with care when adding a similar entry.
     */
    GET_COUPON_URL(0, HttpRequest.HttpMethod.POST, "api/agent/mergeUrl", new TypeToken<ReturnBean<CouponBean>>() {}),// 获取优惠券
    GET_TAO_PASSWORD(0, HttpRequest.HttpMethod.GET, "api/agent/getTpwd", new TypeToken<ReturnBean<String>>() {}),// 获取淘口令
    /**
     * The two agent order constants differ only in path; both return List<OrderBean>.
     */
    GET_AGENT_PDD_ORDER(0, HttpRequest.HttpMethod.GET, "api/order/getAgentOrders", new TypeToken<ReturnBean<List<OrderBean>>>() {}),// 获取拼多多代理订单
    GET_AGENT_TB_ORDER(0, HttpRequest.HttpMethod.GET, "api/order/getAgentTBOrders", new TypeToken<ReturnBean<List<OrderBean>>>() {}),// 获取淘宝代理订单
    GET_AGENT_EARNING(0, HttpRequest.HttpMethod.POST, "api/order/getAgentEarningReport", new TypeToken<ReturnBean<List<AgentEarningBean>>>() {}),// 获取代理预估
    GET_TODAY_GOODS(0, HttpRequest.HttpMethod.POST, "api/adSet/getRushPurchases", new TypeToken<ReturnBean<List<MainDataBean>>>() {}),// 获取今日爆款
    GET_DIALOG_GOODS(0, HttpRequest.HttpMethod.POST, "api/adSet/getDayPopupAdSet_new", new TypeToken<ReturnBean<List<MainDataBean>>>() {}),
    GET_RECOMMEND_GOODS(0, HttpRequest.HttpMethod.POST, "api/adSet/getRecommendGoods_new", new TypeToken<ReturnBean<List<MainDataBean>>>() {}),// 获取为你推荐
    APPLY_AGENT(0, HttpRequest.HttpMethod.GET, "api/agentApply/toAgentApply", new TypeToken<ReturnBean<ApplyAgentBean>>() {}),
    GET_AGENT_TEAM(0, HttpRequest.HttpMethod.POST, "api/order/getAgentPartnerInfos", new TypeToken<ReturnBean<List<AgentTeamBean>>>() {}),
    GET_AGENT_MONEY(0, HttpRequest.HttpMethod.GET, "api/agent/withdraw", new TypeToken<ReturnBean<Object>>() {}),
    GET_AGENT_MONEY_LOG(0, HttpRequest.HttpMethod.GET, "api/agent/getMoneyDetails", new TypeToken<ReturnBean<MoneyDetailBean>>() {}),
    GET_ACTIVITY(0, HttpRequest.HttpMethod.GET, "api/activity/getActivity_new", new TypeToken<ReturnBean<ActivityBean>>() {}),
    GET_MAIN_PAGE_BUTTON(0, HttpRequest.HttpMethod.GET, "api/adConfig/getIcon", new TypeToken<ReturnBean<List<ConfigBean>>>() {}),// 首页按钮
    GET_MAIN_PAGE_BANNER(0, HttpRequest.HttpMethod.POST, "api/adConfig/getBanner", new TypeToken<ReturnBean<List<ConfigBean>>>() {}),//首页轮播图

    /**
     * GET_HOT_SEARCH (GET) and GET_HOT_KEYWORDS (POST) both parse into List<HotSearchBean> but hit
     * different paths with different verbs.
     */
    GET_HOT_SEARCH(0, HttpRequest.HttpMethod.GET, "api/adConfig/getConfigByType", new TypeToken<ReturnBean<List<HotSearchBean>>>() {}),
    GET_FAVORITE_GOODS(0, HttpRequest.HttpMethod.POST, "api/goods/getFavoriteGoods_new", new TypeToken<ReturnBean<List<MainDataBean>>>() {}),
    DELETE_FAVORITE_GOOD(0, HttpRequest.HttpMethod.GET, "api/goods/delFavorite_new", new TypeToken<ReturnBean<Object>>() {}),
    /**
     * ADD_FAVORITE_GOOD and CHECK_FAVORITE_GOOD return the same FavoriteGoodBean, though one is
     * sent with GET and the other with POST. DELETE_FAVORITE_GOOD returns an untyped Object.
     */
    ADD_FAVORITE_GOOD(0, HttpRequest.HttpMethod.GET, "api/goods/addFavorite_new", new TypeToken<ReturnBean<FavoriteGoodBean>>() {}),
    CHECK_FAVORITE_GOOD(0, HttpRequest.HttpMethod.POST, "api/goods/checkFavorite_new", new TypeToken<ReturnBean<FavoriteGoodBean>>() {}),
    GET_SHARE_PARAMS(0, HttpRequest.HttpMethod.GET, "api/goods/getCommonShareParams", new TypeToken<ReturnBean<List<ShareParamBean>>>() {}),
    GET_SHARE_BACKGROUND(0, HttpRequest.HttpMethod.GET, "api/agent/getInvitationbg", new TypeToken<ReturnBean<List<ShareBackgroundBean>>>() {}),
    GET_SPLASH_SCREEN(0, HttpRequest.HttpMethod.GET, "api/openAdConfig/getOpenAdConfigByType", new TypeToken<ReturnBean<List<SplashBean>>>() {}),
    GET_PROFIT_RATE(0, HttpRequest.HttpMethod.GET, "api/config/getResultRate", new TypeToken<ReturnBean<ProfitRateBean>>() {}),
    GET_MAIN_TAB_LIST(0, HttpRequest.HttpMethod.GET, "api/navigationBar/getAll", new TypeToken<ReturnBean<List<MainTabBean>>>() {}),
    GET_BANNER_CONFIG(0, HttpRequest.HttpMethod.POST, "api/adSet/getBannersAdSet", new TypeToken<ReturnBean<List<ConfigBean>>>() {}),
    GET_HOT_KEYWORDS(0, HttpRequest.HttpMethod.POST, "api/adConfig/getHotKeyWord", new TypeToken<ReturnBean<List<HotSearchBean>>>() {}),
    /**
     * The payloads here are a bare Integer count and a MessageBean list, not one combined bean.
     */
    GET_MESSAGE_NOT_READ_COUNT(0, HttpRequest.HttpMethod.GET, "api/appmessage/notReadCount", new TypeToken<ReturnBean<Integer>>() {}),// 获取未读消息数
    GET_MESSAGE_LIST(0, HttpRequest.HttpMethod.GET, "api/appmessage/list", new TypeToken<ReturnBean<List<MessageBean>>>() {}),// 获取我的消息列表
    QUERY_ORDER(0, HttpRequest.HttpMethod.POST, "api/order/getQueryOrderResult", new TypeToken<ReturnBean<QueryBean>>() {}),
    GET_COUPON_CIRCLE(0, HttpRequest.HttpMethod.GET, "api/feeds/getFeedsByType_new", new TypeToken<ReturnBean<List<MaterialBean>>>() {}),// 获取优惠券圈子
    TRANSMIT_COUPON_CIRCLE(0, HttpRequest.HttpMethod.POST, "api/feeds/updateFeedsShareCount", new TypeToken<ReturnBean<Object>>() {}),// 更新优惠券圈子转发数
    GET_TAOBAO_COUPON_URL(0, HttpRequest.HttpMethod.GET, "api/tb/taobaoTbkPrivilegeGet", new TypeToken<ReturnBean<TaobaoCouponBean>>() {}),// 获取淘宝优惠券链接
    SEARCH_TAOBAO_GOODS(0, HttpRequest.HttpMethod.GET, "api/tb/tbGoodsSearch", new TypeToken<ReturnBean<SearchTaobaoBean>>() {}),
    SEARCH_WHOLE_GOODS(0, HttpRequest.HttpMethod.GET, "api/tb/getTbWholeNetworkItems", new TypeToken<ReturnBean<List<MainDataBean>>>() {}),// 全网搜索
    SEARCH_PDD_GOODS(0, HttpRequest.HttpMethod.GET, "api/pdd/pddGoodsSearch", new TypeToken<ReturnBean<List<MainDataBean>>>() {}),
    GET_GOODS_DETAIL(0, HttpRequest.HttpMethod.GET, "api/goods/getGoodsDetail", new TypeToken<ReturnBean<MainDataBean>>() {}),// 获取商品详情
    GET_GOODS_IMAGE(0, HttpRequest.HttpMethod.GET, "api/goods/getTaoBaoGoodsImagesAndContent", new TypeToken<ReturnBean<MainDataBean>>() {}),
    GET_COUPON_CIRCLE_TAB(0, HttpRequest.HttpMethod.GET, "api/feeds/getFeedsTypeList", new TypeToken<ReturnBean<List<CircleTypeBean>>>() {}),// 获取圈子标签
    /**
     * GET_SHARE_ACTIVITY_URL and GET_SHARE_EVENT_URL return their payload as a plain String rather
     * than a bean.
     */
    GET_SHARE_ACTIVITY_URL(0, HttpRequest.HttpMethod.GET, "api/activity/getActivityShortUrl", new TypeToken<ReturnBean<String>>() {}),
    CHECK_COUPON_CIRCLE_UPDATE(0, HttpRequest.HttpMethod.GET, "api/feeds/getNewFeeds", new TypeToken<ReturnBean<CouponUpdateBean>>() {}),// 检查优惠券圈子刷新
    GET_SHARE_EVENT_URL(0, HttpRequest.HttpMethod.GET, "api/activity/getFlyerShortUrl", new TypeToken<ReturnBean<String>>() {}),
    
    /**
     * Endpoints under api/agent for the linked user list, binding and share backgrounds.
     * CHECK_BIND_STATE parses into a Boolean payload.
     */
    GET_WECHAT_USER_LIST(0, HttpRequest.HttpMethod.GET, "api/agent/getMyWxUsers", new TypeToken<ReturnBean<List<WechatUserBean>>>() {}),
    SEND_USER_WECHAT_INFO(0, HttpRequest.HttpMethod.GET, "api/agent/bindWxInfo", new TypeToken<ReturnBean<Object>>() {}),
    GET_SHARE_WECHAT_PROGRAM_BG(0, HttpRequest.HttpMethod.GET, "api/agent/getWxQrcodebg", new TypeToken<ReturnBean<List<WechatProgramBean>>>() {}),
    CHECK_BIND_STATE(0, HttpRequest.HttpMethod.GET, "api/agent/isBindWx", new TypeToken<ReturnBean<Boolean>>() {}),
    /**
     * This is a separate endpoint from GET_INVITE_CODE above. That one calls
     * api/user/getInvitationCode and parses an InviteCodeBean, while this one calls
     * api/agent/getAgentInvitationCode and parses a String.
     */
    GET_INVITATION_CODE(0, HttpRequest.HttpMethod.GET, "api/agent/getAgentInvitationCode", new TypeToken<ReturnBean<String>>() {}),
    
    GET_VIDEO_LIST(0, HttpRequest.HttpMethod.GET, "api/examineGoods/getValidGoods", new TypeToken<ReturnBean<List<VideoBean>>>() {}),
    
    /**
     * Share-task endpoints all use GET. Three of them (SNATCH_TASK, SHARE_COMPLETE,
     * WITHDRAW_TASK_REWARD) take an untyped Object payload, and the two list-style ones parse into
     * single wrapper beans, not List types.
     */
    GET_SHARE_TASK_LIST(0, HttpRequest.HttpMethod.GET, "api/shareProfit/getShareGoods", new TypeToken<ReturnBean<List<ShareTaskBean>>>() {}),
    SNATCH_TASK(0, HttpRequest.HttpMethod.GET, "api/shareProfit/snatchTask", new TypeToken<ReturnBean<Object>>() {}),
    SHARE_COMPLETE(0, HttpRequest.HttpMethod.GET, "api/shareProfit/toFinish", new TypeToken<ReturnBean<Object>>() {}),
    GET_TASK_COMPLETION_LIST(0, HttpRequest.HttpMethod.GET, "api/shareProfit/getFinishByAgentId", new TypeToken<ReturnBean<TaskCompletionBean>>() {}),
    GET_TASK_REWARD_LIST(0, HttpRequest.HttpMethod.GET, "api/shareProfit/getMoneyDetail", new TypeToken<ReturnBean<TaskWithdrawBean>>() {}),
    WITHDRAW_TASK_REWARD(0, HttpRequest.HttpMethod.GET, "api/shareProfit/withdrawalAward", new TypeToken<ReturnBean<Object>>() {}),
    
    GET_SHARE_IMAGE(0, HttpRequest.HttpMethod.GET, "api/agent/getAgentInvitaionBG", new TypeToken<ReturnBean<ShareImageBean>>() {}),
    
    /**
     * The upgrade pair returns an Integer amount and an OrderInfoBean.
     */
    GET_UPGRADE_BASE_MONEY(0, HttpRequest.HttpMethod.GET, "api/upgrade/getBasicsAmount", new TypeToken<ReturnBean<Integer>>() {}),
    /**
     * This is the last constant, and its semicolon ends the constant list. A new endpoint goes
     * before it, with its own type, verb, path and anonymous TypeToken.
     */
    GET_UPGRADE_ORDER_INFO(0, HttpRequest.HttpMethod.GET, "api/upgrade/createPayLogToVip", new TypeToken<ReturnBean<OrderInfoBean>>() {});
    
    /**
     * Every constant above passes 0, so getUrl currently prefixes the server address for all of
     * them.
     */
    private final int type;// 0：相对路径，需拼接服务器地址；其他：完整链接
    /**
     * The verb is fixed per endpoint. The enum holds no query or body parameters, so those come
     * from wherever the request is built.
     */
    private final HttpRequest.HttpMethod method;
    /**
     * Every path here starts with "api/" and has no leading slash, so it is joined directly onto
     * the server address with no separator added.
     */
    private final String url;
    /**
     * The field is declared as a raw TypeToken, so the compiler does not check the payload type. A
     * parsed result needs a cast to the matching ReturnBean type.
     */
    private final TypeToken typeToken;
    
    /**
     * An enum constructor is implicitly private and runs once per constant when the class loads.
     */
    ApiEnum(int type, HttpRequest.HttpMethod method, String url, TypeToken typeToken) {
        this.type = type;
        this.method = method;
        this.url = url;
        this.typeToken = typeToken;
    }
    
    /**
     * Returns the stored flag unchanged; getUrl is the place where the flag takes effect.
     */
    public int getType() {
        return type;
    }
    
    public HttpRequest.HttpMethod getMethod() {
        return method;
    }
    
    public String getUrl() {
        // The address is built fresh on each call, so a later change to App.serverAddress applies
        // to every address built after it. For example, with serverAddress set to a root S,
        // GET_USER_INFO yields S + "api/user/getInfo". If S has no trailing slash, the path runs
        // straight onto it.
        return getType() == 0 ? App.serverAddress + url : url;
    }
    
    /**
     * Returns the stored token as is, raw-typed, so the caller's cast decides the result type.
     */
    public TypeToken getTypeToken() {
        return typeToken;
    }
}
