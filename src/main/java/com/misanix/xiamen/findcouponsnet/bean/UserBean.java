/*
 * The user record from the server, filled by name. Eight profile fields have setters: headImgUrl,
 * nickName, unionid, openid, sex, province, city and country. These let profile data be written
 * into the held object without a new request. Everything else, including id, accessToken and
 * vipType, can only be replaced by a new UserBean. The money fields use three forms: balanceMoney
 * is a double, estimateProfit is text and totalProfit is a long, so each needs its own formatting.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * The signed-in (or guest) user as the server returns it. Money amounts are in yuan, except
 * totalProfit, which is in cents; vipValidTime is in milliseconds.
 */
public class UserBean {
    private long id;
    /**
     * Has no setter; a changed token arrives only with a new UserBean.
     */
    private String accessToken;
    /**
     * 1 高级会员, 2 普通会员, 5 总监推手, 6 VIP会员, 7 联合创始人.
     */
    private int vipType;
    private String shortUrl;
    private String invitationCode;
    private String phoneNumber;
    private String headImgUrl;
    private String nickName;
    private String unionid;
    private String openid;
    private String sex;
    private String province;
    private String city;
    private String country;
    private double balanceMoney;
    private String estimateProfit;
    /**
     * Cents, unlike balanceMoney: 12345 shows as 123.45 yuan.
     */
    private long totalProfit;
    private int immediateNum;
    private int teamNum;
    private int lowerLevelNum;
    /**
     * Epoch milliseconds; compare it with System.currentTimeMillis() to tell whether the VIP
     * period has passed.
     */
    private long vipValidTime;
    private boolean openTB;

    public long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getVipType() {
        return vipType;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getBalanceMoney() {
        return balanceMoney;
    }

    public String getEstimateProfit() {
        return estimateProfit;
    }

    public long getTotalProfit() {
        return totalProfit;
    }

    public int getImmediateNum() {
        return immediateNum;
    }

    public int getTeamNum() {
        return teamNum;
    }

    public int getLowerLevelNum() {
        return lowerLevelNum;
    }

    public long getVipValidTime() {
        return vipValidTime;
    }

    public boolean isOpenTB() {
        return openTB;
    }
}
