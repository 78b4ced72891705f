/*
 * Turns each server call into a parameter map and passes it to the inherited sendRequest, along
 * with an ApiEnum constant for the endpoint and the caller's ApiCallback. Every public method is
 * static and void, and hands the callback on unchanged. Calls made by a signed-in user carry the
 * decimal userId under "a" and the token under "t". Optional values are left out of the map when
 * they fall below a threshold or are empty, and the threshold differs from method to method. Some
 * methods finish by putting "sign" = AES.encrypt(params), computed from the map built so far. The
 * fourth sendRequest argument is 0, except in three methods that forward a caller-supplied
 * requestFlag.
 */
package com.misanix.xiamen.findcouponsnet.http;

import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.utils.AES;
import com.misanix.xiamen.findcouponsnet.utils.MD5;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HttpApi extends BaseApi {

    /**
     * The constructor is private, so code outside the class cannot create an instance; callers
     * reach the endpoints through static calls such as HttpApi.login(...).
     */
    private HttpApi(){
    }

    /**
     * Returns MD5.encrypt of one string: App.PDD_APP_SERECT, then each key followed by its value
     * in ascending key order, then App.PDD_APP_SERECT again. The map is a HashMap with no fixed
     * iteration order, so the sort is what makes the same parameters give the same digest every
     * time.
     */
    private static String sign(Map<String, Object> paramsMap) {
        // The keys are copied into an array so they can be sorted without touching the map; the
        // map is only read here.
        Object[] params = paramsMap.keySet().toArray(new String[0]);
        // Strings sort by UTF-16 code unit, so the order is case-sensitive. For example "pageNum"
        // sorts before "pageSize" because 'N' < 'S', and keys "t", "a", "pageNum" come out as "a",
        // "pageNum", "t".
        Arrays.sort(params);
        StringBuilder sb = new StringBuilder();
        sb.append(App.PDD_APP_SERECT);
        for (Object p : params) {
            // toString() runs on the stored Object, so a File or Long value contributes its
            // toString text. A null value throws NullPointerException here, before any digest is
            // built.
            String value = paramsMap.get(p).toString();
            String key = p.toString();
            // A pair flagged by StringUtil.isEmpty on either side adds nothing, so it yields the
            // same digest as leaving that parameter out. With {"t":"x","a":"7"} the builder holds
            // S + "a7" + "tx" + S, where S is App.PDD_APP_SERECT.
            if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
                sb.append(key);
                sb.append(value);
            }
        }
        // The constant is appended a second time so it wraps the key/value text on both sides
        // before hashing.
        sb.append(App.PDD_APP_SERECT);
        return MD5.encrypt(sb.toString());
    }

    /**
     * 获取主服务器地址
     */
    public static void getCompanyServer(BaseApi.ApiCallback cb){
        Map<String, Object> params = new HashMap<>();

        // The empty map is still required, because sendRequest takes a map even when an endpoint
        // needs no parameters.
        sendRequest(ApiEnum.GET_COMPANY_SERVER, params, cb, 0);
    }

    /**
     * 登录
     */
    public static void login(BaseApi.ApiCallback cb, String phoneNumber, String password, String deviceId){
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("password", password);
        // deviceId is optional. When it is empty the login request carries only phoneNumber and
        // password.
        if(!StringUtil.isEmpty(deviceId)){
            params.put("deviceId", deviceId);
        }

        sendRequest(ApiEnum.LOGIN, params, cb, 0);
    }

    /**
     * 注册
     */
    public static void register(BaseApi.ApiCallback cb, String phoneNumber, String verifyCode, String invitationCode, String password, String deviceId){
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("verifyCode", verifyCode);
        // invitationCode is added unconditionally, unlike deviceId below. A null or empty code
        // still takes the key, and HashMap accepts the null value.
        params.put("invitationCode", invitationCode);
        params.put("password", password);
        if(!StringUtil.isEmpty(deviceId)){
            params.put("deviceId", deviceId);
        }

        // The fourth argument 0 is the default used by every endpoint that takes no requestFlag
        // from its caller.
        sendRequest(ApiEnum.REGISTER, params, cb, 0);
    }

    /**
     * 修改密码
     */
    public static void updatePassword(BaseApi.ApiCallback cb, String phoneNumber, String verifyCode, String password){
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("verifyCode", verifyCode);
        params.put("password", password);

        sendRequest(ApiEnum.UPDATE_PASSWORD, params, cb, 0);
    }

    /**
     * 代理登录
     */
    public static void loginAsAgent(BaseApi.ApiCallback cb, String source, String account, String password){
        Map<String, Object> params = new HashMap<>();
        // Agent login uses its own keys (source, account) rather than phoneNumber, and none of the
        // three values is checked for emptiness.
        params.put("source", source);
        params.put("account", account);
        params.put("password", password);

        sendRequest(ApiEnum.LOGIN_AS_AGENT, params, cb, 0);
    }

    /**
     * 获取验证码
     */
    public static void getVerifyCode(BaseApi.ApiCallback cb, String phoneNumber, String deviceId){
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        if(!StringUtil.isEmpty(deviceId)){
            params.put("deviceId", deviceId);
        }
        // "sign" is computed after phoneNumber and any deviceId are in the map, so it covers
        // exactly those values. Any parameter put after this line would not be part of the
        // AES.encrypt input.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_VERIFY_CODE, params, cb, 0);
    }

    // 以游客身份登录
    public static void loginAsGuest(BaseApi.ApiCallback cb, String deviceId, String userSource){
        Map<String, Object> params = new HashMap<>();
        // Here deviceId is sent unconditionally, unlike login and register, which drop it when
        // empty.
        params.put("deviceId", deviceId);
        params.put("userSource", userSource);

        sendRequest(ApiEnum.LOGIN_AS_GUEST, params, cb, 0);
    }

    /**
     * 登出
     */
    public static void logout(BaseApi.ApiCallback cb, long userId, String token) {
        Map<String, Object> params = new HashMap<>();
        // The user id becomes decimal text, so 42 is sent as "42". The "a"/"t" pair is how most
        // methods below identify the caller.
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.LOGOUT, params, cb, 0);
    }

    /**
     * 签到
     */
    public static void userSign(BaseApi.ApiCallback cb, long userId, String token){
        // Sign-in sends only the caller pair; any further detail is decided on the server side of
        // USER_SIGNIN.
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.USER_SIGNIN, params, cb, 0);
    }

    /**
     * 获取邀请码
     */
    public static void getInviteCode(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_INVITE_CODE, params, cb, 0);
    }

    /**
     * 获取积分商品列表
     */
    public static void getIntegralCommodityList(BaseApi.ApiCallback cb, int from, int to, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("from", String.valueOf(from));
        // A negative `to` still sends the key, but with an empty string value. For example to = -1
        // gives "to" = "", while to = 0 gives "0"; `from` has no such check and is always sent as
        // given.
        if(to < 0){
            params.put("to", "");
        } else {
            params.put("to", String.valueOf(to));
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_INTEGRAL_COMMODITY_LIST, params, cb, 0);
    }

    /**
     * 兑换积分商品
     */
    public static void exchangeIntegralCommodity(BaseApi.ApiCallback cb, long userId, String token, long integralCommodityId){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // The long id becomes decimal text like the other numbers in this map.
        params.put("integralCommodityId", String.valueOf(integralCommodityId));

        sendRequest(ApiEnum.EXCHANGE_INTEGRAL_COMMODITY, params, cb, 0);
    }

    /**
     * 获取积分列表
     */
    public static void getIntegralList(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_INTEGRAL_LIST, params, cb, 0);
    }

    /**
     * 获取积分明细
     */
    public static void getIntegralItem(BaseApi.ApiCallback cb, long userId, String token, long integralLogId){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // integralLogId selects one log entry and is sent alongside the caller pair.
        params.put("integralLogId", String.valueOf(integralLogId));

        sendRequest(ApiEnum.GET_INTEGRAL_ITEM, params, cb, 0);
    }

    /**
     * 获取提现列表
     */
    public static void getMoneyList(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_MONEY_LIST, params, cb, 0);
    }

    /**
     * 获取提现明细
     */
    public static void getMoneyItem(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_MONEY_ITEM, params, cb, 0);
    }

    /**
     * 查询订单详情
     */
    public static void getOrderDetail(BaseApi.ApiCallback cb, long userId, String token, String tbOrderId){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // tbOrderId is passed as given; a null id is stored as a null map value rather than as
        // text.
        params.put("tbOrderId", tbOrderId);

        sendRequest(ApiEnum.GET_ORDER_DETAIL, params, cb, 0);
    }

    /**
     * 查询积分订单列表
     */
    public static void getIntegralOrderList(BaseApi.ApiCallback cb, long userId, String token, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        // Paging values are sent as given, with no check for zero or negative numbers.
        sendRequest(ApiEnum.GET_INTEGRAL_ORDER_LIST, params, cb, 0);
    }

    /**
     * 查询订单列表
     */
    public static void getOrderList(BaseApi.ApiCallback cb, long userId, String token, int status){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // status is always sent, including 0 or negative values. The agent order queries further
        // down drop status <= 0 instead.
        params.put("status", String.valueOf(status));

        sendRequest(ApiEnum.GET_ORDER_LIST, params, cb, 0);
    }

    /**
     * 提交订单
     */
    public static void commitOrder(BaseApi.ApiCallback cb, long userId, String token, String tbOrderId, String imgUrl, String couponSource, String couponAmount){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("tbOrderId", tbOrderId);
        params.put("imgUrl", imgUrl);
        params.put("couponSource", couponSource);
        // couponAmount is already a String, so String.valueOf(Object) leaves it as is, except that
        // null becomes the four-letter text "null". tbOrderId, imgUrl and couponSource keep a null
        // as a null value.
        params.put("couponAmount", String.valueOf(couponAmount));

        sendRequest(ApiEnum.COMMIT_ORDER, params, cb, 0);
    }

    /**
     * 获取资源
     */
    public static void getResource(BaseApi.ApiCallback cb, String category){
        Map<String, Object> params = new HashMap<>();
        // category is the only parameter; no user identity is sent.
        params.put("category", category);

        sendRequest(ApiEnum.GET_RESOURCE, params, cb, 0);
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_USER_INFO, params, cb, 0);
    }

    /**
     * 录入邀请码
     */
    public static void setMaster(BaseApi.ApiCallback cb, long userId, String token, String invitationCode){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // The invitation code is sent as typed, together with the caller pair.
        params.put("invitationCode", invitationCode);

        sendRequest(ApiEnum.SET_MASTER, params, cb, 0);
    }

    /**
     * 获取好友列表
     */
    public static void getFriendList(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_FRIEND_LIST, params, cb, 0);
    }

    /**
     * 提现
     */
    public static void getMoney(BaseApi.ApiCallback cb, long userId, String token, String zfbAcount, double amount, String name){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("zfbAcount", zfbAcount);
        // amount goes out as Java's double text: 12.5 gives "12.5", 10 gives "10.0" and 1.0E7
        // gives "1.0E7". getAgentMoney instead sends a whole number of hundredths.
        params.put("amount", String.valueOf(amount));
        params.put("name", name);

        sendRequest(ApiEnum.GET_MONEY, params, cb, 0);
    }

    /**
     * 获取好友订单列表
     */
    public static void getFriendOrderList(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_FRIEND_ORDER_LIST, params, cb, 0);
    }

    /**
     * 保存app渠道
     */
    public static void setAppChannel(BaseApi.ApiCallback cb, long userId, String token, String userSource){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // userSource is stored against the signed-in caller here, while loginAsGuest sends it with
        // a device id instead.
        params.put("userSource", userSource);

        sendRequest(ApiEnum.SET_APP_CHANNEL, params, cb, 0);
    }

    /**
     * 意见反馈
     */
    public static void reportAdvise(BaseApi.ApiCallback cb, long userId, String token, String content, File file){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("content", content);
        // The File object itself is stored, not its path, so this map mixes String and File
        // values. When file is null the "uploadImage" key is absent.
        if(file != null){
            params.put("uploadImage", file);
        }

        sendRequest(ApiEnum.REPORT_ADVISE, params, cb, 0);
    }

    /**
     * 检查更新
     */
    public static void checkUpdate(BaseApi.ApiCallback cb){
        // No version or device information is put into the map.
        Map<String, Object> params = new HashMap<>();

        sendRequest(ApiEnum.CHECK_UPDATE, params, cb, 0);
    }

    /**
     * 根据传入条件获取代理的拼多多订单
     * @param status 订单状态，大于0时才传
     * @param timeType 时间类型，大于0时才传
     * @param month 月份，为空时不传
     */
    public static void getAgentPddOrder(BaseApi.ApiCallback cb, long userId, String token, int status, int timeType, String month, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // status and timeType are sent only when positive, and month only when not empty; paging
        // is always sent. For status = 0, timeType = 2, month = null the map holds a, t, timeType,
        // pageNum and pageSize.
        if(status > 0){
            params.put("status", String.valueOf(status));
        }
        if(timeType > 0) {
            params.put("timeType", String.valueOf(timeType));
        }
        if(!StringUtil.isEmpty(month)){
            // month is already a non-empty String here, so String.valueOf returns the same text.
            params.put("month", String.valueOf(month));
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_AGENT_PDD_ORDER, params, cb, 0);
    }

    /**
     * 根据传入条件获取代理的淘宝订单
     * @param status 订单状态，大于0时才传
     * @param timeType 时间类型，大于0时才传
     * @param month 月份，为空时不传
     */
    public static void getAgentTbOrder(BaseApi.ApiCallback cb, long userId, String token, int status, int timeType, String month, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // Same filtering as getAgentPddOrder; only the ApiEnum constant differs.
        if(status > 0){
            params.put("status", String.valueOf(status));
        }
        if(timeType > 0) {
            params.put("timeType", String.valueOf(timeType));
        }
        if(!StringUtil.isEmpty(month)){
            params.put("month", String.valueOf(month));
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_AGENT_TB_ORDER, params, cb, 0);
    }

    public static void getAgentEarning(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        // Only the caller pair is sent; no period or page is selected.
        sendRequest(ApiEnum.GET_AGENT_EARNING, params, cb, 0);
    }

    /**
     * 获取今日上新商品
     */
    public static void getTodayGoods(BaseApi.ApiCallback cb, int requestFlag){
        Map<String, Object> params = new HashMap<>();

        // requestFlag is forwarded instead of the usual 0, so the caller decides what sendRequest
        // receives as its fourth argument.
        sendRequest(ApiEnum.GET_TODAY_GOODS, params, cb, requestFlag);
    }

    /**
     * 获取今日上新弹框商品
     */
    public static void getDialogGoods(BaseApi.ApiCallback cb, long userId, int requestFlag){
        Map<String, Object> params = new HashMap<>();

        // A userId of 0 or less leaves out "a", and no token is sent in either case.
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }

        sendRequest(ApiEnum.GET_DIALOG_GOODS, params, cb, requestFlag);
    }

    /**
     * 获取推荐商品
     */
    public static void getRecommendGoods(BaseApi.ApiCallback cb, String userId, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();

        // userId is a String in this method, so absence is tested with StringUtil.isEmpty rather
        // than with > 0.
        if(!StringUtil.isEmpty(userId)) {
            params.put("a", userId);
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_RECOMMEND_GOODS, params, cb, 0);
    }

    /**
     * 申请成为代理
     */
    public static void applyAgent(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.APPLY_AGENT, params, cb, 0);
    }

    /**
     * agentLevel is always sent, while order is sent only when positive. For example order = 0
     * leaves the key out.
     */
    public static void getAgentTeam(BaseApi.ApiCallback cb, long userId, String token, int agentLevel, int order){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("agentLevel", String.valueOf(agentLevel));
        if(order > 0){
            params.put("order", String.valueOf(order));
        }

        sendRequest(ApiEnum.GET_AGENT_TEAM, params, cb, 0);
    }

    /**
     * 提现
     */
    public static void getAgentMoney(BaseApi.ApiCallback cb, long userId, String token, String zfbAccount, double amount, String zfbName){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("zfbName", zfbName);
        // If amount is NaN or infinite, String.valueOf yields text that BigDecimal cannot parse.
        // The conversion below then throws NumberFormatException before sendRequest runs, and
        // intValue keeps only the low 32 bits for amounts beyond int range.
        params.put("zfbAccount", zfbAccount);
        // The amount goes out as a whole number of hundredths, truncated toward zero instead of
        // rounding, so 12.5 becomes "1250" and 12.349 becomes "1234". It is taken from the decimal
        // text, not amount * 100, whose binary error would make 0.29 "28".
        params.put("amount", String.valueOf(new java.math.BigDecimal(String.valueOf(amount)).movePointRight(2).intValue()));
        // "sign" is computed after the amount conversion, so it covers the hundredths text
        // together with a, t, zfbName and zfbAccount.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_AGENT_MONEY, params, cb, 0);
    }

    /**
     * 获取提现记录
     */
    public static void getAgentMoneyLog(BaseApi.ApiCallback cb, long userId, String token, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        // The sign covers a, t, pageNum and pageSize; it is put last so it is not part of its own
        // input.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_AGENT_MONEY_LOG, params, cb, 0);
    }

    /**
     * 获取活动列表
     */
    public static void getActivity(BaseApi.ApiCallback cb, String userId, String actId, String tab, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();

        if(!StringUtil.isEmpty(userId)) {
            params.put("a", userId);
        }
        // actId is always put, even when null, while tab is optional and checked with
        // StringUtil.isEmpty.
        params.put("actId", actId);
        if(!StringUtil.isEmpty(tab)) {
            params.put("tab", tab);
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_ACTIVITY, params, cb, 0);
    }

    /**
     * 获取主页按钮
     */
    public static void getMainPageButton(BaseApi.ApiCallback cb){
        Map<String, Object> params = new HashMap<>();

        sendRequest(ApiEnum.GET_MAIN_PAGE_BUTTON, params, cb, 0);
    }

    /**
     * 获取主页banner
     */
    public static void getMainPageBanner(BaseApi.ApiCallback cb){
        Map<String, Object> params = new HashMap<>();

        sendRequest(ApiEnum.GET_MAIN_PAGE_BANNER, params, cb, 0);
    }

    /**
     * 获取热门搜索列表
     * @param type 搜索类型
     */
    public static void getHotSearch(BaseApi.ApiCallback cb, long userId, int type){
        Map<String, Object> params = new HashMap<>();
        // Anonymous callers (userId <= 0) get hot searches without "a"; type is always sent.
        if(userId > 0){
            params.put("a",String.valueOf(userId));
        }
        params.put("type", String.valueOf(type));

        sendRequest(ApiEnum.GET_HOT_SEARCH, params, cb, 0);
    }

    /**
     * Lists favourites page by page for the caller, with paging sent as given.
     */
    public static void getFavoriteGoods(BaseApi.ApiCallback cb, long userId, String token, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_FAVORITE_GOODS, params, cb, 0);
    }

    /**
     * 移除收藏商品
     */
    public static void deleteFavoriteGood(BaseApi.ApiCallback cb, long userId, String token, String goodsIds, String platforms){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // goodsIds and platforms each travel as a single string; any joining of several ids is
        // done by the caller.
        params.put("goodsIds", goodsIds);
        params.put("platforms", platforms);

        sendRequest(ApiEnum.DELETE_FAVORITE_GOOD, params, cb, 0);
    }

    /**
     * 收藏商品
     */
    public static void addFavoriteGood(BaseApi.ApiCallback cb, long userId, String token, String goodsId, String source, String isMerchants){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("goodsId", goodsId);
        params.put("source", source);
        // isMerchants is a String flag passed through unchanged.
        params.put("isMerchants", isMerchants);

        sendRequest(ApiEnum.ADD_FAVORITE_GOOD, params, cb, 0);
    }

    /**
     * 查询收藏状态
     */
    public static void checkFavoriteGood(BaseApi.ApiCallback cb, long userId, String token, String goodsId, String source){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // String.valueOf on a String turns null into the text "null", so both keys are always
        // present with non-null values.
        params.put("goodsId", String.valueOf(goodsId));
        params.put("source", String.valueOf(source));

        sendRequest(ApiEnum.CHECK_FAVORITE_GOOD, params, cb, 0);
    }

    /**
     * 获取分享参数
     * isMerchants：（是否是淘宝天猫）platforms：（平台，用于区分多多和淘宝）
     */
    public static void getShareParams(BaseApi.ApiCallback cb, long userId, String token, String goodsIds, String platforms, String isMerchants, int requestFlag){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("goodsIds", goodsIds);
        params.put("platforms", platforms);
        params.put("isMerchants", isMerchants);
        // Any requestFlag is not put into the map, so it is not part of the sign input; the sign
        // covers only the five map entries.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_SHARE_PARAMS, params, cb, requestFlag);
    }

    /**
     * 获取分享背景
     */
    public static void getShareBackground(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_SHARE_BACKGROUND, params, cb, 0);
    }

    /**
     * 获取主页启动图
     */
    public static void getSplashScreen(BaseApi.ApiCallback cb){
        Map<String, Object> params = new HashMap<>();
        // The splash request always asks for type "1"; callers cannot choose another type.
        params.put("type", String.valueOf(1));

        sendRequest(ApiEnum.GET_SPLASH_SCREEN, params, cb, 0);
    }

    /**
     * 获取预估佣金比例
     */
    public static void getProfitRate(BaseApi.ApiCallback cb, String userId){
        Map<String, Object> params = new HashMap<>();
        if(!StringUtil.isEmpty(userId)){
            // userId is a non-empty String at this point, so String.valueOf adds nothing.
            params.put("a", String.valueOf(userId));
        }

        sendRequest(ApiEnum.GET_PROFIT_RATE, params, cb, 0);
    }

    /**
     * 获取首页分类列表
     */
    public static void getMainTabList(BaseApi.ApiCallback cb){
        Map<String, Object> params = new HashMap<>();

        sendRequest(ApiEnum.GET_MAIN_TAB_LIST, params, cb, 0);
    }

    /**
     * 获取banner图
     */
    public static void getBannerConfig(BaseApi.ApiCallback cb, long groupNumber){
        Map<String, Object> params = new HashMap<>();
        // groupNumber is a long sent as decimal text and chooses which banner set is returned.
        params.put("groupNumber", String.valueOf(groupNumber));

        sendRequest(ApiEnum.GET_BANNER_CONFIG, params, cb, 0);
    }

    /**
     * 获取热门关键词
     */
    public static void getHotKeywords(BaseApi.ApiCallback cb){
        Map<String, Object> params = new HashMap<>();

        // Keywords are requested without any user or paging information.
        sendRequest(ApiEnum.GET_HOT_KEYWORDS, params, cb, 0);
    }

    /**
     * 获取未读消息个数
     */
    public static void getMessageNotReadCount(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_MESSAGE_NOT_READ_COUNT, params, cb, 0);
    }

    /**
     * 获取消息列表
     */
    public static void getMessageList(BaseApi.ApiCallback cb, long userId, String token, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_MESSAGE_LIST, params, cb, 0);
    }

    /**
     * 查询订单
     */
    public static void queryOrder(BaseApi.ApiCallback cb, long userId, String token, String orderSN){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // orderSN is the only lookup key besides the caller pair.
        params.put("orderSN", orderSN);

        sendRequest(ApiEnum.QUERY_ORDER, params, cb, 0);
    }

    /**
     * 获取券圈
     */
    public static void getCouponCircle(BaseApi.ApiCallback cb, long userId, long type, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        // "a" is present only for a signed-in user, so the sign input varies: with userId = 0 it
        // covers just type, pageNum and pageSize.
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }
        params.put("type", String.valueOf(type));
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_COUPON_CIRCLE, params, cb, 0);
    }

    /**
     * 转发券圈
     */
    public static void transmitCouponCircle(BaseApi.ApiCallback cb, long id){
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        // The sign covers the single "id" entry.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.TRANSMIT_COUPON_CIRCLE, params, cb, 0);
    }

    /**
     * 生成淘口令
     */
    public static void getTaobaoCouponUrl(BaseApi.ApiCallback cb, long userId, String token, long itemId, String taoBaoUrl){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("itemId", String.valueOf(itemId));
        // itemId is sent as text together with the original taoBaoUrl.
        params.put("taoBaoUrl", taoBaoUrl);

        sendRequest(ApiEnum.GET_TAOBAO_COUPON_URL, params, cb, 0);
    }

    /**
     * 搜索淘宝商品
     */
    public static void searchTaobaoGoods(BaseApi.ApiCallback cb, long userId, String keyword, int categoryId, int sortType, String minId, int pageSize){
        Map<String, Object> params = new HashMap<>();
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }
        if(!StringUtil.isEmpty(keyword)){
            params.put("keyword", keyword);
        }
        // Zero is a valid categoryId and sortType, so only a negative value such as -1 omits the
        // key.
        if(categoryId >= 0){
            params.put("categoryId", String.valueOf(categoryId));
        }
        if(sortType >= 0){
            params.put("sortType", String.valueOf(sortType));
        }
        // This search pages by minId plus pageSize and sends no pageNum.
        if(!StringUtil.isEmpty(minId)){
            params.put("minId", minId);
        }
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.SEARCH_TAOBAO_GOODS, params, cb, 0);
    }

    /**
     * 搜索拼多多商品
     */
    public static void searchPddGoods(BaseApi.ApiCallback cb, long userId, String keyword, int categoryId, int sortType, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }
        if(!StringUtil.isEmpty(keyword)){
            params.put("keyword", keyword);
        }
        // Same thresholds as searchTaobaoGoods, but this search pages with pageNum instead of
        // minId.
        if(categoryId >= 0){
            params.put("categoryId", String.valueOf(categoryId));
        }
        if(sortType >= 0){
            params.put("sortType", String.valueOf(sortType));
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.SEARCH_PDD_GOODS, params, cb, 0);
    }

    /**
     * 全网搜索商品
     */
    public static void searchWholeGoods(BaseApi.ApiCallback cb, long userId, String keyword, int sort, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        // "a" is sent unconditionally here, so userId = 0 goes out as "0".
        params.put("a", String.valueOf(userId));
        if(!StringUtil.isEmpty(keyword)){
            params.put("keyword", keyword);
        }
        if(sort >= 0){
            params.put("sort", String.valueOf(sort));
        }
        // hasCoupon is fixed at "0" for every whole-network search.
        params.put("hasCoupon", "0");
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.SEARCH_WHOLE_GOODS, params, cb, 0);
    }

    /**
     * 获取商品详情
     */
    public static void getGoodsDetail(BaseApi.ApiCallback cb, String goodsId, String platform, String isMerchants){
        Map<String, Object> params = new HashMap<>();
        params.put("goodsId", goodsId);
        params.put("platform", platform);
        params.put("isMerchants", isMerchants);
        // The sign covers goodsId, platform and isMerchants.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_GOODS_DETAIL, params, cb, 0);
    }

    /**
     * 获取商品图片列表
     */
    public static void getGoodsImage(final BaseApi.ApiCallback cb, String goodsId){
        Map<String, Object> params = new HashMap<>();
        params.put("goodsId", goodsId);
        // The sign is computed over goodsId alone.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_GOODS_IMAGE, params, cb, 0);
    }

    /**
     * 获取券圈Tab列表
     */
    public static void getCouponCircleTabList(BaseApi.ApiCallback cb, int pageNum, int pageSize){
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", String.valueOf(pageSize));
            // The sign covers only the two paging values.
            params.put("sign", AES.encrypt(params));

            sendRequest(ApiEnum.GET_COUPON_CIRCLE_TAB, params, cb, 0);
    }

    /**
     * 获取分享活动地址
     */
    public static void getShareActivityUrl(BaseApi.ApiCallback cb, long userId, String token, long actId){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // actId is stored as a Long object, not as text like most numbers here, so AES.encrypt and
        // sendRequest receive the Long itself.
        params.put("actId", actId);
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_SHARE_ACTIVITY_URL, params, cb, 0);
    }

    /**
     * 检查券圈更新
     */
    public static void checkCouponCircleUpdate(BaseApi.ApiCallback cb, long userId, String time){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        // time is passed as the caller's string, with no formatting applied here.
        params.put("time", time);
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.CHECK_COUPON_CIRCLE_UPDATE, params, cb, 0);
    }

    /**
     * 获取分享活动地址
     */
    public static void getShareEventUrl(BaseApi.ApiCallback cb, long userId, String token, long actId){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // The parameters are the same as in getShareActivityUrl, with actId again a Long; only the
        // ApiEnum constant differs.
        params.put("actId", actId);
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_SHARE_EVENT_URL, params, cb, 0);
    }

    /**
     * 获取微信好友列表
     */
    public static void getWechatUserList(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        // The sign covers the caller pair only.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_WECHAT_USER_LIST, params, cb, 0);
    }

    /**
     * 发送用户微信信息
     */
    public static void sendUserWechatInfo(BaseApi.ApiCallback cb, long userId, String token, String openId, String nickname, String sex, String province, String city, String country, String headImgUrl, String unionId){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        params.put("openId", openId);
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("province", province);
        params.put("city", city);
        params.put("country", country);
        params.put("headImgUrl", headImgUrl);
        params.put("unionId", unionId);
        // The sign covers all ten entries. Any null WeChat field sits in the map as a null value
        // when AES.encrypt reads it.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.SEND_USER_WECHAT_INFO, params, cb, 0);
    }

    /**
     * 获取微信小程序分享背景
     */
    public static void getShareWechatProgramBackground(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        // Only the caller pair is sent; no sign is added.
        sendRequest(ApiEnum.GET_SHARE_WECHAT_PROGRAM_BG, params, cb, 0);
    }

    /**
     * 检查是否绑定微信
     */
    public static void checkBindState(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        // Binding state is looked up from the caller pair alone.
        sendRequest(ApiEnum.CHECK_BIND_STATE, params, cb, 0);
    }

    /**
     * 获取邀请码
     */
    public static void getInvitationCode(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);

        sendRequest(ApiEnum.GET_INVITATION_CODE, params, cb, 0);
    }

    /**
     * 获取视频列表
     */
    public static void getVideoList(BaseApi.ApiCallback cb, long userId, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        // Anonymous requests leave out "a", so the sign then covers only pageNum and pageSize.
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_VIDEO_LIST, params, cb, 0);
    }

    /**
     * 获取分享任务列表
     */
    public static void getShareTaskList(BaseApi.ApiCallback cb, long userId, String token, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        // "a" is dropped when userId <= 0, but "t" is put regardless, so a token can be sent
        // without a user id.
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }
        params.put("t", token);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_SHARE_TASK_LIST, params, cb, 0);
    }

    /**
     * 抢取任务
     */
    public static void snatchTask(BaseApi.ApiCallback cb, long userId, String token, long shareProfitId){
        Map<String, Object> params = new HashMap<>();
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }
        params.put("t", token);
        // shareProfitId identifies the task to claim and is sent as decimal text.
        params.put("shareProfitId", String.valueOf(shareProfitId));

        sendRequest(ApiEnum.SNATCH_TASK, params, cb, 0);
    }

    /**
     * 分享完成
     */
    public static void shareComplete(BaseApi.ApiCallback cb, long userId, String token, long shareProfitId){
        Map<String, Object> params = new HashMap<>();
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }
        params.put("t", token);
        // shareComplete reports the same shareProfitId used by snatchTask.
        params.put("shareProfitId", String.valueOf(shareProfitId));

        sendRequest(ApiEnum.SHARE_COMPLETE, params, cb, 0);
    }

    /**
     * 获取任务完成列表
     */
    public static void getTaskCompletionList(BaseApi.ApiCallback cb, long userId, String token, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }
        params.put("t", token);
        params.put("pageNum", String.valueOf(pageNum));
        // Paging is always sent, using the same layout as getTaskRewardList.
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_TASK_COMPLETION_LIST, params, cb, 0);
    }

    /**
     * 获取任务奖励列表
     */
    public static void getTaskRewardList(BaseApi.ApiCallback cb, long userId, String token, int pageNum, int pageSize){
        Map<String, Object> params = new HashMap<>();
        if(userId > 0) {
            params.put("a", String.valueOf(userId));
        }
        params.put("t", token);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));

        sendRequest(ApiEnum.GET_TASK_REWARD_LIST, params, cb, 0);
    }

    /**
     * 提现任务奖励
     */
    public static void withdrawTaskReward(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        if(userId > 0){
            params.put("a", String.valueOf(userId));
        }
        // The token is put even when "a" is omitted, the same as in the other task methods.
        params.put("t", token);

        sendRequest(ApiEnum.WITHDRAW_TASK_REWARD, params, cb, 0);
    }

    /**
     * 获取分享图片
     */
    public static void getShareImage(BaseApi.ApiCallback cb, long userId, String token){
        Map<String, Object> params = new HashMap<>();
        if(userId > 0){
            params.put("a", String.valueOf(userId));
        }
        // The token is put even when "a" is omitted.
        params.put("t", token);

        sendRequest(ApiEnum.GET_SHARE_IMAGE, params, cb, 0);
    }

    /**
     * 获取升级基础金额
     */
    public static void getUpgradeBaseMoney(BaseApi.ApiCallback cb){
        Map<String, Object> params = new HashMap<>();

        // An empty parameter map is enough for this lookup.
        sendRequest(ApiEnum.GET_UPGRADE_BASE_MONEY, params, cb, 0);
    }

    /**
     * 获取升级会员的订单信息
     */
    public static void getUpgradeOrderInfo(BaseApi.ApiCallback cb, long userId, String token, int days, int payMethod, boolean isAutoRenew){
        Map<String, Object> params = new HashMap<>();
        params.put("a", String.valueOf(userId));
        params.put("t", token);
        params.put("days", String.valueOf(days));
        params.put("payMethod", String.valueOf(payMethod));
        // The boolean becomes "true" or "false".
        params.put("isAutoRenew", String.valueOf(isAutoRenew));
        // The sign covers all five entries, including the payMethod and days numbers.
        params.put("sign", AES.encrypt(params));

        sendRequest(ApiEnum.GET_UPGRADE_ORDER_INFO, params, cb, 0);
    }
}
