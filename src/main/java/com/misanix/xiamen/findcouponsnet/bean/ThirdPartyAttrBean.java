/*
 * A mutable holder of a WeChat profile. Every field has a setter, so it is filled one key at a
 * time rather than parsed. Only part of the data can be read back: language, accessToken, uid,
 * iconurl, expiration, expiresIn and refreshToken have setters but no getters here. Every value is
 * a String, even gender, expiration and expiresIn, so numeric values stay text and must be parsed
 * by whoever needs them.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * The WeChat profile that the sign-in service returns, copied key by key from its map.
 */
public class ThirdPartyAttrBean {
    private String country;
    private String unionid;
    private String gender;
    private String city;
    private String openid;
    private String language;
    private String profileImageUrl;
    /**
     * A credential, like refreshToken below; keep it out of logs and toasts.
     */
    private String accessToken;
    private String uid;
    private String province;
    private String name;
    /**
     * Set independently of profileImageUrl, so the two may differ or one may be null.
     */
    private String iconurl;
    private String expiration;
    private String expiresIn;
    private String refreshToken;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
