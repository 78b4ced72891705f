// The stand-in for the app's HTTP server, which can't be had: the endpoints' work, from in-memory state and data.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Answers each endpoint the app calls with {"code", "message", "data"} (the shape of ReturnBean),
 * its data in the JSON shape of the app's beans. Users, tokens, verify codes, favourites, share
 * tasks and money live in memory; goods and the other content come from data.json, where "{base}"
 * stands for this server's address and keys starting with "_" are the server's own (never sent).
 * Money is kept in cents.
 */
class Api {
    static final int FAIL = -1, ELSEWHERE = 19, NOT_FOUND = 2, LIMITED = 65, EXPIRED = 67, NO_BALANCE = 10086;
    private static final Gson GSON = new Gson();
    private static final Object NOT_SERVED = new Object();

    private final String base;
    private final JsonObject data;
    private final Map<String, ApiEnum> routes = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** Tokens no longer valid: 19 when a newer login replaced them, FAIL after a logout. */
    private final Map<String, Integer> deadTokens = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Random random = new Random();
    private long nextUserId = 10001;

    /** A user or a guest. */
    private static class User {
        long id;
        String phone, password, device, inviter, invitationCode, token, channel;
        String nickName, headImgUrl, unionid, openid, sex, province, city, country;
        long balance, taskReward, taskTotal, taskWithdrawn, created = System.currentTimeMillis();
        final Map<Long, Integer> taskStatus = new HashMap<>();
        final List<JsonObject> favourites = new ArrayList<>(), finished = new ArrayList<>(),
                withdrawals = new ArrayList<>(), moneyLog = new ArrayList<>(), upgradeOrders = new ArrayList<>();
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    Api(String base) {
        this.base = base;
        try (Reader in = new InputStreamReader(Api.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = in.read(buf)) > 0; ) text.append(buf, 0, n);
            data = JsonParser.parseString(text.toString().replace("{base}", base)).getAsJsonObject();
            Field url = ApiEnum.class.getDeclaredField("url");
            url.setAccessible(true);
            for (ApiEnum api : ApiEnum.values()) routes.put((String) url.get(api), api);
        } catch (Exception e) {
            throw new IllegalStateException("data.json or ApiEnum unreadable", e);
        }
        long now = System.currentTimeMillis();
        for (JsonObject order : list("agentOrders")) {
            long created = now - (long) (order.get("_daysAgo").getAsDouble() * 86400000L);
            order.addProperty("orderCreateTime", created);
            // Settled (5 and 8 已到账) three days after the order; not yet settled: 0.
            int status = order.get("orderStatus").getAsInt();
            order.addProperty("orderUpdateTime", status == 5 || status == 8 ? created + 3 * 86400000L : 0);
        }
    }

    static String error(int code, String message) {
        return reply(code, message, null);
    }

    private static String reply(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        JsonElement d = data instanceof JsonElement ? ((JsonElement) data).deepCopy() : GSON.toJsonTree(data);
        strip(d);
        o.add("data", d);
        return GSON.toJson(o);
    }

    /** Drops the server's own "_" keys. */
    private static void strip(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) strip(x);
        } else if (e.isJsonObject()) {
            Iterator<Map.Entry<String, JsonElement>> it = e.getAsJsonObject().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, JsonElement> x = it.next();
                if (x.getKey().startsWith("_")) it.remove();
                else strip(x.getValue());
            }
        }
    }

    /** The JSON answer for an endpoint path, or null when nothing is served there. */
    synchronized String answer(String path, Map<String, String> p) {
        ApiEnum api = routes.get(path);
        if (api == null) return null;
        try {
            Object d = handle(api, p);
            return d == NOT_SERVED ? null : reply(BaseApi.SUCCESS_CODE, "success", d);
        } catch (Failure f) {
            return error(f.code, f.getMessage());
        }
    }

    private Object handle(ApiEnum api, Map<String, String> p) {
        User u;
        JsonObject o;
        switch (api) {
            // ---- accounts
            case GET_VERIFY_CODE: {
                String phone = need(p, "phoneNumber");
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                verifyCodes.put(phone, code);
                o = new JsonObject();
                o.addProperty("verifyCode", code);
                return o;
            }
            case REGISTER: {
                String phone = need(p, "phoneNumber");
                checkCode(phone, p);
                if (byPhone(phone) != null) throw new Failure(FAIL, "该手机号已注册，请直接登录");
                u = newUser();
                u.phone = phone;
                u.password = need(p, "password");
                u.inviter = p.get("invitationCode");
                u.device = p.get("deviceId");
                u.nickName = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
                verifyCodes.remove(phone);
                return userJson(login(u));
            }
            case UPDATE_PASSWORD: {
                String phone = need(p, "phoneNumber");
                checkCode(phone, p);
                u = byPhone(phone);
                if (u == null) throw new Failure(FAIL, "该手机号未注册");
                u.password = need(p, "password");
                verifyCodes.remove(phone);
                return userJson(login(u));
            }
            case LOGIN: {
                u = byPhone(need(p, "phoneNumber"));
                if (u == null) throw new Failure(FAIL, "该手机号未注册");
                if (!u.password.equals(p.get("password"))) throw new Failure(FAIL, "密码错误");
                if (p.containsKey("deviceId")) u.device = p.get("deviceId");
                return userJson(login(u));
            }
            case LOGIN_AS_GUEST: {
                String device = need(p, "deviceId");
                u = null;
                for (User x : users.values()) if (x.phone == null && device.equals(x.device)) u = x;
                if (u == null) {
                    u = newUser();
                    u.device = device;
                    u.nickName = "游客" + u.id;
                }
                u.channel = p.get("userSource");
                return userJson(login(u));
            }
            case LOGOUT:
                u = user(p);
                tokens.remove(u.token);
                deadTokens.put(u.token, FAIL);
                u.token = null;
                return null;
            case GET_USER_INFO:
                return userJson(user(p));
            case SET_APP_CHANNEL:
                user(p).channel = p.get("userSource");
                return null;
            case SEND_USER_WECHAT_INFO:
                u = user(p);
                u.openid = p.get("openId");
                u.unionid = p.get("unionId");
                u.nickName = p.get("nickname");
                u.sex = p.get("sex");
                u.province = p.get("province");
                u.city = p.get("city");
                u.country = p.get("country");
                u.headImgUrl = p.get("headImgUrl");
                return null;
            case CHECK_BIND_STATE:
                u = user(p);
                return u.unionid != null && !u.unionid.isEmpty();
            case GET_INVITATION_CODE:
                return user(p).invitationCode;
            case GET_MESSAGE_NOT_READ_COUNT:
                user(p);
                return list("messages").size();

            // ---- content
            case GET_PROFIT_RATE:
                return data.get("profitRate");
            case CHECK_UPDATE:
                return data.get("version");
            case GET_BANNER_CONFIG:
                return filter(list("banners"), "_group", need(p, "groupNumber"));
            case GET_HOT_SEARCH:
                return filter(list("hotSearch"), "_type", need(p, "type"));
            case GET_HOT_KEYWORDS:
                return data.get("hotKeywords");
            case GET_COUPON_CIRCLE_TAB:
                return page(list("circles"), p);
            case GET_COUPON_CIRCLE: {
                // Type 0 (a page with no circle) lists the posts of every circle.
                List<JsonObject> posts = num(p, "type", 0) == 0 ? list("posts") : filter(list("posts"), "_type", need(p, "type"));
                Collections.sort(posts, Comparator.comparingLong((JsonObject x) -> x.get("creationTime").getAsLong()).reversed());
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject post : page(posts, p)) {
                    o = post.deepCopy();
                    if (post.has("_goodsId")) o.add("searchGoodsInfo", goodsJson(goods(post.get("_goodsId").getAsString(), null), byId(p)));
                    out.add(o);
                }
                return out;
            }
            case TRANSMIT_COUPON_CIRCLE:
                o = find(list("posts"), "id", need(p, "id"));
                if (o == null) throw new Failure(FAIL, "素材不存在");
                o.addProperty("shareCount", o.get("shareCount").getAsInt() + 1);
                return o.get("shareCount");
            case GET_VIDEO_LIST: {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject video : page(list("videos"), p)) {
                    JsonObject g = goods(video.get("goodsId").getAsString(), null);
                    o = video.deepCopy();
                    o.addProperty("goodsName", g.get("commodityTitle").getAsString());
                    o.addProperty("source", Integer.parseInt(g.get("platform").getAsString()));
                    o.addProperty("isMerchants", "1".equals(g.get("isMerchants").getAsString()));
                    o.addProperty("discountPrice", cents(g.get("discountPrice").getAsDouble()));
                    o.addProperty("couponAmount", cents(g.get("couponAmount").getAsDouble()));
                    out.add(o);
                }
                return out;
            }
            case GET_SHARE_BACKGROUND:
                user(p);
                return data.get("shareBackgrounds");
            case GET_SHARE_WECHAT_PROGRAM_BG:
                user(p);
                return data.get("wechatBackgrounds");
            case GET_WECHAT_USER_LIST:
                user(p);
                return data.get("wechatUsers");
            case GET_SHARE_IMAGE:
                u = user(p);
                o = new JsonObject();
                o.addProperty("vipId", u.id);
                o.addProperty("imageUrl", base + "img/invite_" + u.invitationCode + ".png");
                return o;
            case GET_ACTIVITY: {
                JsonObject act = find(list("activities"), "activityId", need(p, "actId"));
                if (act == null) throw new Failure(FAIL, "活动不存在");
                o = act.deepCopy();
                String tab = p.containsKey("tab") ? p.get("tab") : act.getAsJsonArray("allTab").get(0).getAsString();
                List<JsonObject> goods = new ArrayList<>();
                JsonArray ids = act.getAsJsonObject("_tabs").getAsJsonArray(tab);
                if (ids != null) for (JsonElement id : ids) goods.add(goodsJson(goods(id.getAsString(), null), byId(p)));
                o.add("goodsList", GSON.toJsonTree(page(goods, p)));
                return o;
            }
            case GET_SHARE_EVENT_URL:
                u = user(p);
                if (find(list("activities"), "activityId", need(p, "actId")) == null) throw new Failure(FAIL, "活动不存在");
                // The flyer: a picture of the activity with the user's code, which the app shares as an image.
                return base + "img/flyer_" + p.get("actId") + "_" + u.invitationCode + ".png";

            // ---- goods
            case SEARCH_PDD_GOODS:
                return goodsJson(page(search("1", p), p), byId(p));
            case SEARCH_TAOBAO_GOODS: {
                List<JsonObject> found = search("2", p);
                int from = Math.min(found.size(), Math.max(1, num(p, "minId", 1)) - 1);
                List<JsonObject> got = found.subList(from, Math.min(found.size(), from + Math.max(1, num(p, "pageSize", 10))));
                o = new JsonObject();
                o.addProperty("minId", String.valueOf(from + got.size() + 1));
                o.add("goodsList", goodsJson(got, byId(p)));
                return o;
            }
            case GET_RECOMMEND_GOODS: {
                List<JsonObject> all = list("goods");
                Collections.sort(all, Comparator.comparingInt((JsonObject x) -> x.get("saleCount").getAsInt()).reversed());
                return goodsJson(page(all, p), byId(p));
            }
            case GET_DIALOG_GOODS: {
                JsonObject dialog = data.getAsJsonObject("dialogGoods");
                List<JsonObject> goods = new ArrayList<>();
                for (JsonElement id : dialog.getAsJsonArray("goods")) goods.add(goods(id.getAsString(), null));
                JsonArray out = goodsJson(goods, byId(p));
                for (JsonElement g : out) g.getAsJsonObject().add("groupNumber", dialog.get("groupNumber"));
                return out;
            }
            case GET_GOODS_DETAIL: {
                JsonObject g = goods(need(p, "goodsId"), p.get("platform"));
                if (g == null) throw new Failure(FAIL, "商品不存在或已下架");
                return goodsJson(g, null);
            }
            case GET_GOODS_IMAGE: {
                JsonObject g = goods(need(p, "goodsId"), null);
                if (g == null) throw new Failure(FAIL, "商品不存在或已下架");
                JsonObject full = goodsJson(g, null);
                o = new JsonObject();
                for (String key : new String[]{"commodityId", "recommendContent", "detailImages"}) o.add(key, full.get(key));
                return o;
            }
            case GET_SHARE_PARAMS: {
                u = user(p);
                String[] ids = need(p, "goodsIds").split(","), platforms = need(p, "platforms").split(",");
                List<JsonObject> out = new ArrayList<>();
                for (int i = 0; i < ids.length; i++) {
                    JsonObject g = goods(ids[i], i < platforms.length ? platforms[i] : null);
                    if (g == null) throw new Failure(FAIL, "商品不存在或已下架");
                    out.add(shareParams(goodsJson(g, null), u));
                }
                return out;
            }

            // ---- favourites
            case ADD_FAVORITE_GOOD: {
                u = user(p);
                JsonObject g = goods(need(p, "goodsId"), p.get("source"));
                if (g == null) throw new Failure(FAIL, "商品不存在或已下架");
                if (favourite(u, g) < 0) {
                    o = new JsonObject();
                    o.add("goodsId", g.get("commodityId"));
                    o.add("platform", g.get("platform"));
                    u.favourites.add(0, o);
                }
                return collection(true);
            }
            case CHECK_FAVORITE_GOOD: {
                u = user(p);
                JsonObject g = goods(need(p, "goodsId"), p.get("source"));
                return collection(g != null && favourite(u, g) >= 0);
            }
            case DELETE_FAVORITE_GOOD: {
                u = user(p);
                String[] ids = need(p, "goodsIds").split(","), platforms = need(p, "platforms").split(",");
                for (int i = 0; i < ids.length; i++) {
                    JsonObject g = goods(ids[i], i < platforms.length ? platforms[i] : null);
                    int at = g == null ? -1 : favourite(u, g);
                    if (at >= 0) u.favourites.remove(at);
                }
                return null;
            }
            case GET_FAVORITE_GOODS: {
                u = user(p);
                List<JsonObject> goods = new ArrayList<>();
                for (JsonObject f : u.favourites) goods.add(goods(f.get("goodsId").getAsString(), f.get("platform").getAsString()));
                return goodsJson(page(goods, p), u);
            }

            // ---- share tasks
            case GET_SHARE_TASK_LIST: {
                u = p.containsKey("a") ? user(p) : null;
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject task : page(list("shareTasks"), p)) out.add(taskJson(task, u));
                return out;
            }
            case SNATCH_TASK: {
                u = user(p);
                JsonObject task = task(p);
                if (status(u, task) != 0) throw new Failure(FAIL, "你已领取过该任务");
                if (task.get("residualQuota").getAsInt() <= 0) throw new Failure(FAIL, "任务已被抢完");
                task.addProperty("residualQuota", task.get("residualQuota").getAsInt() - 1);
                u.taskStatus.put(task.get("id").getAsLong(), 1);
                return null;
            }
            case SHARE_COMPLETE: {
                u = user(p);
                JsonObject task = task(p);
                if (status(u, task) != 1) throw new Failure(FAIL, status(u, task) == 2 ? "奖励已领取" : "请先领取任务");
                int amount = task.get("amount").getAsInt();
                u.taskStatus.put(task.get("id").getAsLong(), 2);
                u.taskReward += amount;
                u.taskTotal += amount;
                u.finished.add(0, reward(amount));
                return null;
            }
            case GET_TASK_COMPLETION_LIST:
                u = user(p);
                o = new JsonObject();
                o.addProperty("totalAmount", u.taskTotal);
                o.add("finishList", GSON.toJsonTree(page(u.finished, p)));
                return o;
            case GET_TASK_REWARD_LIST:
                u = user(p);
                o = new JsonObject();
                o.addProperty("amount", u.taskReward);
                o.addProperty("totalWithdraw", u.taskWithdrawn);
                o.addProperty("totalAmount", u.taskTotal);
                o.add("withdrawList", GSON.toJsonTree(page(u.withdrawals, p)));
                return o;
            case WITHDRAW_TASK_REWARD:
                u = user(p);
                if (u.taskReward <= 0) throw new Failure(FAIL, "暂无可提现的奖励");
                u.withdrawals.add(0, reward(u.taskReward));
                u.moneyLog.add(0, moneyItem("分享任务奖励", u.taskReward));
                u.balance += u.taskReward;
                u.taskWithdrawn += u.taskReward;
                u.taskReward = 0;
                return null;

            // ---- money, orders, team, upgrade
            case GET_AGENT_MONEY: {
                u = user(p);
                need(p, "zfbAccount");
                long amount = num(p, "amount", 0);
                if (amount <= 0) throw new Failure(FAIL, "提现金额有误");
                if (amount > u.balance) throw new Failure(NO_BALANCE, "提现金额超过可提现余额 ¥" + yuan(u.balance));
                u.balance -= amount;
                u.moneyLog.add(0, moneyItem("提现到支付宝 " + p.get("zfbAccount"), -amount));
                return null;
            }
            case GET_AGENT_MONEY_LOG:
                u = user(p);
                o = new JsonObject();
                o.addProperty("balanceMoney", yuan(u.balance));
                o.addProperty("notArrivedMoney", yuan(u.taskReward));
                o.addProperty("estimateProfit", yuan(u.taskTotal));
                o.add("details", GSON.toJsonTree(page(u.moneyLog, p)));
                return o;
            case QUERY_ORDER: {
                user(p);
                JsonObject order = find(list("orders"), "orderSN", need(p, "orderSN").trim());
                int state = order == null ? NOT_FOUND : order.get("_state").getAsInt();
                if (state == NOT_FOUND) throw new Failure(NOT_FOUND, "查询不到该订单");
                if (state == LIMITED) throw new Failure(LIMITED, "该订单查询受限");
                if (state == EXPIRED) throw new Failure(EXPIRED, "该订单已失效");
                return order;
            }
            case GET_AGENT_PDD_ORDER:
                user(p);
                return page(orders("pdd", p), p);
            case GET_AGENT_TB_ORDER:
                user(p);
                return page(orders("tb", p), p);
            case GET_AGENT_EARNING:
                user(p);
                return earnings();
            case GET_AGENT_TEAM: {
                u = user(p);
                // "agentLevel" 1: who registered with the user's invitation code, 2: who registered with theirs, else both.
                int level = num(p, "agentLevel", 0);
                List<JsonObject> team = new ArrayList<>();
                for (User x : users.values()) {
                    if (!u.invitationCode.equals(x.inviter)) continue;
                    if (level != 2) team.add(member(x));
                    if (level != 1) for (User y : users.values()) if (x.invitationCode.equals(y.inviter)) team.add(member(y));
                }
                // "order" 1: newest first; otherwise in the order they joined.
                if (num(p, "order", 0) == 1) Collections.sort(team, Comparator.comparingLong((JsonObject x) -> -x.get("creationTime").getAsLong()));
                return team;
            }
            case GET_UPGRADE_BASE_MONEY:
                return data.getAsJsonObject("upgrade").get("baseMoney");
            case GET_UPGRADE_ORDER_INFO: {
                u = user(p);
                int days = num(p, "days", 0);
                if (days <= 0) throw new Failure(FAIL, "请选择开通时长");
                long amount = data.getAsJsonObject("upgrade").get("baseMoney").getAsLong() * days / 30;
                String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + u.id + u.upgradeOrders.size();
                // Kept unpaid: no payment can reach this server, so the user stays as they are.
                o = new JsonObject();
                o.addProperty("orderStr", "out_trade_no=\"" + tradeNo + "\"&subject=\"VIP会员" + days + "天\"&total_fee=\"" + yuan(amount) + "\"");
                o.addProperty("_amount", amount);
                o.addProperty("_payMethod", num(p, "payMethod", 0));
                o.addProperty("_autoRenew", Boolean.parseBoolean(p.get("isAutoRenew")));
                o.addProperty("_paid", false);
                u.upgradeOrders.add(o);
                return o;
            }
            default:
                return NOT_SERVED;
        }
    }

    // ---- users and tokens

    private User newUser() {
        User u = new User();
        u.id = nextUserId++;
        u.invitationCode = Long.toString(u.id * 7919 + 1000000, 36).toUpperCase(Locale.US);
        u.headImgUrl = base + "img/head_" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    /** A new token for the user; the one it had before answers 19 from now on. */
    private User login(User u) {
        if (u.token != null) {
            tokens.remove(u.token);
            deadTokens.put(u.token, ELSEWHERE);
        }
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(u.id);
        tokens.put(u.token, u.id);
        return u;
    }

    /** The verify code last issued for the phone, the SMS its owner would read; null when none. */
    synchronized String sentCode(String phone) {
        return verifyCodes.get(phone);
    }

    private void checkCode(String phone, Map<String, String> p) {
        String code = verifyCodes.get(phone);
        if (code == null) throw new Failure(FAIL, "请先获取验证码");
        if (!code.equals(p.get("verifyCode"))) throw new Failure(FAIL, "验证码错误");
    }

    /** The user the token "t" belongs to; the id "a", when sent, must be that user's. */
    private User user(Map<String, String> p) {
        String token = p.get("t");
        Integer dead = token == null ? null : deadTokens.get(token);
        if (dead != null && dead == ELSEWHERE) throw new Failure(ELSEWHERE, "您的账号已在其他设备登录，请重新登录");
        Long id = token == null ? null : tokens.get(token);
        if (id == null) throw new Failure(FAIL, "请先登录");
        if (p.containsKey("a") && !p.get("a").equals(String.valueOf(id))) throw new Failure(FAIL, "登录信息有误，请重新登录");
        return users.get(id);
    }

    /** The user named by "a" alone (calls that send no token), or null. */
    private User byId(Map<String, String> p) {
        try {
            return p.containsKey("a") ? users.get(Long.parseLong(p.get("a"))) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject userJson(User u) {
        int immediate = 0, lower = 0;
        for (User x : users.values()) {
            if (!u.invitationCode.equals(x.inviter)) continue;
            immediate++;
            for (User y : users.values()) if (x.invitationCode.equals(y.inviter)) lower++;
        }
        JsonObject o = GSON.toJsonTree(data.getAsJsonObject("newUser")).getAsJsonObject();
        o.addProperty("id", u.id);
        o.addProperty("accessToken", u.token);
        o.addProperty("shortUrl", base + "page/invite-" + u.invitationCode);
        o.addProperty("invitationCode", u.invitationCode);
        o.addProperty("phoneNumber", u.phone);
        o.addProperty("headImgUrl", u.headImgUrl);
        o.addProperty("nickName", u.nickName);
        o.addProperty("unionid", u.unionid);
        o.addProperty("openid", u.openid);
        o.addProperty("sex", u.sex);
        o.addProperty("province", u.province);
        o.addProperty("city", u.city);
        o.addProperty("country", u.country);
        o.addProperty("balanceMoney", u.balance / 100.0);
        o.addProperty("estimateProfit", yuan(u.taskReward));
        o.addProperty("totalProfit", u.taskTotal);
        o.addProperty("immediateNum", immediate);
        o.addProperty("lowerLevelNum", lower);
        o.addProperty("teamNum", immediate + lower);
        return o;
    }

    /** A team member as AgentTeamBean. */
    private static JsonObject member(User x) {
        JsonObject o = new JsonObject();
        o.addProperty("phoneNumber", x.phone);
        o.addProperty("creationTime", x.created);
        return o;
    }

    // ---- goods

    /** The goods with that id (and platform, when given), or null. */
    private JsonObject goods(String id, String platform) {
        for (JsonObject g : list("goods")) {
            if (g.get("commodityId").getAsString().equals(id) && (platform == null || g.get("platform").getAsString().equals(platform))) return g;
        }
        return null;
    }

    /** The goods of a platform matching the keyword (in the title) and the category (0 = all). */
    private List<JsonObject> search(String platform, Map<String, String> p) {
        String keyword = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase(Locale.ROOT) : "";
        int category = num(p, "categoryId", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : list("goods")) {
            if (g.get("platform").getAsString().equals(platform)
                    && (category == 0 || g.get("_categoryId").getAsInt() == category)
                    && g.get("commodityTitle").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) found.add(g);
        }
        return found;
    }

    /** A goods item as MainDataBean: images filled in, favourite flag set for the user. */
    private JsonObject goodsJson(JsonObject g, User u) {
        JsonObject o = g.deepCopy();
        String id = g.get("commodityId").getAsString();
        if (!o.has("imageUrl")) o.addProperty("imageUrl", base + "img/goods_" + id + ".png");
        if (!o.has("detailImages")) {
            JsonArray images = new JsonArray();
            for (int i = 1; i <= 3; i++) images.add(base + "img/goods_" + id + "_" + i + ".png");
            o.add("detailImages", images);
        }
        o.addProperty("favorite", u != null && favourite(u, g) >= 0);
        return o;
    }

    private JsonArray goodsJson(List<JsonObject> goods, User u) {
        JsonArray out = new JsonArray();
        for (JsonObject g : goods) out.add(goodsJson(g, u));
        return out;
    }

    private int favourite(User u, JsonObject g) {
        for (int i = 0; i < u.favourites.size(); i++) {
            JsonObject f = u.favourites.get(i);
            if (f.get("goodsId").equals(g.get("commodityId")) && f.get("platform").equals(g.get("platform"))) return i;
        }
        return -1;
    }

    private static JsonObject collection(boolean on) {
        JsonObject o = new JsonObject();
        o.addProperty("collection", on);
        return o;
    }

    private JsonObject shareParams(JsonObject g, User u) {
        String id = g.get("commodityId").getAsString();
        String url = base + "page/goods-" + id + "?u=" + u.invitationCode;
        JsonObject o = new JsonObject();
        o.addProperty("agentId", u.id);
        o.addProperty("commodityId", id);
        o.add("recommendedContent", g.get("recommendContent"));
        o.addProperty("shortUrl", url);
        // A Pinduoduo goods' long link is on the platform's mobile host, which the app turns into its app link.
        o.addProperty("longUrl", "1".equals(g.get("platform").getAsString())
                ? "https://mobile.yangkeduo.com/duo_coupon_landing.html?goods_id=" + id + "&pid=" + u.invitationCode : url + "&long=1");
        String content = g.get("commodityTitle").getAsString() + "\n原价 ¥" + g.get("originalPrice").getAsString()
                + " 券后 ¥" + g.get("discountPrice").getAsString() + "\n下单链接: " + url;
        if ("2".equals(g.get("platform").getAsString())) {
            String code = "￥" + Long.toString(Math.abs((long) (id + u.id).hashCode()), 36).toUpperCase(Locale.US) + "￥";
            o.addProperty("taoKouLing", code);
            content += "\n复制这条信息 " + code + " 打开手机淘宝";
        }
        o.addProperty("content", content);
        o.add("smallImages", g.get("detailImages"));
        return o;
    }

    // ---- share tasks, money, orders

    private JsonObject task(Map<String, String> p) {
        JsonObject task = find(list("shareTasks"), "id", need(p, "shareProfitId"));
        if (task == null) throw new Failure(FAIL, "任务不存在");
        return task;
    }

    private static int status(User u, JsonObject task) {
        Integer s = u == null ? null : u.taskStatus.get(task.get("id").getAsLong());
        return s == null ? 0 : s;
    }

    /** A task as ShareTaskBean: goods title, picture and prices (cents) from its goods, status for the user. */
    private JsonObject taskJson(JsonObject task, User u) {
        JsonObject g = goodsJson(goods(task.get("goodsId").getAsString(), null), null);
        JsonObject o = task.deepCopy();
        o.add("commodityTitle", g.get("commodityTitle"));
        o.add("masterGraph", g.get("imageUrl"));
        o.addProperty("originalPrice", cents(g.get("originalPrice").getAsDouble()));
        o.addProperty("discountPrice", cents(g.get("discountPrice").getAsDouble()));
        o.add("salesVolume", g.get("saleCount"));
        o.addProperty("taskStatus", status(u, task));
        return o;
    }

    private static JsonObject reward(long amount) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount);
        o.addProperty("creationTime", System.currentTimeMillis());
        return o;
    }

    private static JsonObject moneyItem(String title, long amount) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("money", (amount > 0 ? "+" : "-") + yuan(Math.abs(amount)));
        o.addProperty("creationTime", System.currentTimeMillis());
        return o;
    }

    /**
     * Agent orders of a platform, newest first: "status" picks one orderStatus, "month" (yyyy-MM,
     * yyyyMM or a month number) a month of the order's creation time, or with "timeType" 2 of its
     * settlement (update) time.
     */
    private List<JsonObject> orders(String platform, Map<String, String> p) {
        int status = num(p, "status", 0);
        String timeKey = num(p, "timeType", 1) == 2 ? "orderUpdateTime" : "orderCreateTime";
        String[] month = p.containsKey("month") ? p.get("month").split("\\D+") : new String[0];
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : filter(list("agentOrders"), "_platform", platform)) {
            if (status > 0 && o.get("orderStatus").getAsInt() != status) continue;
            if (month.length > 0) {
                String ym = new SimpleDateFormat("yyyy MM", Locale.US).format(new Date(o.get(timeKey).getAsLong()));
                String y = ym.substring(0, 4), m = ym.substring(5);
                String[] want = month.length == 1 && month[0].length() == 6 ? new String[]{month[0].substring(0, 4), month[0].substring(4)} : month;
                boolean same = want.length == 1 ? Integer.parseInt(want[0]) == Integer.parseInt(m)
                        : want[0].equals(y) && Integer.parseInt(want[1]) == Integer.parseInt(m);
                if (!same) continue;
            }
            out.add(o);
        }
        Collections.sort(out, Comparator.comparingLong((JsonObject x) -> -x.get("orderCreateTime").getAsLong()));
        return out;
    }

    /** Order count and estimated earning (basic + reward amounts, yuan) of today, yesterday, this month and last month. */
    private List<JsonObject> earnings() {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US), month = new SimpleDateFormat("yyyyMM", Locale.US);
        long now = System.currentTimeMillis();
        Date lastMonth = new Date(now - (Long.parseLong(day.format(new Date(now)).substring(6)) + 1) * 86400000L);
        String[][] periods = {{"今日", day.format(new Date(now))}, {"昨日", day.format(new Date(now - 86400000L))},
                {"本月", month.format(new Date(now))}, {"上月", month.format(lastMonth)}};
        List<JsonObject> out = new ArrayList<>();
        for (String[] period : periods) {
            int count = 0;
            double amount = 0;
            for (JsonObject o : list("agentOrders")) {
                String at = (period[1].length() == 8 ? day : month).format(new Date(o.get("orderCreateTime").getAsLong()));
                if (!at.equals(period[1])) continue;
                count++;
                amount += o.get("basicsAmount").getAsDouble() + o.get("rewardAmount").getAsDouble();
            }
            JsonObject e = new JsonObject();
            e.addProperty("title", period[0]);
            e.addProperty("orderCount", count);
            e.addProperty("estimateProfit", Math.round(amount * 100) / 100.0);
            out.add(e);
        }
        return out;
    }

    // ---- pages

    /** A small page for a shared link (goods-ID, activity-ID, invite-CODE) or a page of data.json; null if none. */
    String page(String name) {
        synchronized (this) {
            String title = null, text = "";
            JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(name);
            int dash = name.indexOf('-');
            String kind = dash < 0 ? "" : name.substring(0, dash), key = name.substring(dash + 1);
            if (page != null) {
                title = page.get("title").getAsString();
                text = page.get("text").getAsString();
            } else if (kind.equals("goods") && goods(key, null) != null) {
                JsonObject g = goods(key, null);
                title = g.get("commodityTitle").getAsString();
                text = "券后价 ¥" + g.get("discountPrice").getAsString() + "，原价 ¥" + g.get("originalPrice").getAsString();
            } else if (kind.equals("activity") && find(list("activities"), "activityId", key) != null) {
                title = find(list("activities"), "activityId", key).get("title").getAsString();
            } else if (kind.equals("invite")) {
                for (User u : users.values()) if (u.invitationCode.equals(key)) title = "邀请码 " + key;
            }
            if (title == null) return null;
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3><p>" + text + "</p></body></html>";
        }
    }

    // ---- helpers

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> filter(List<JsonObject> items, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) if (o.has(key) && o.get(key).getAsString().equals(value)) out.add(o);
        return out;
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        List<JsonObject> found = filter(items, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** One page by "pageNum" (from 1) and "pageSize". */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Math.max(1, num(p, "pageSize", 10));
        int from = Math.min(all.size(), (Math.max(1, num(p, "pageNum", 1)) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty() || v.equals("null")) throw new Failure(FAIL, "缺少参数 " + key);
        return v;
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Failure(FAIL, "参数 " + key + " 有误");
        }
    }

    private static long cents(double yuan) {
        return Math.round(yuan * 100);
    }

    private static String yuan(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }
}
