/*
 * Pairs a long vipId, 0 until set, with an imageUrl string, null until set, through plain
 * accessors.
 */
package com.misanix.xiamen.findcouponsnet.bean;

public class ShareImageBean {
    private long vipId;
    private String imageUrl;

    public long getVipId() {
        return vipId;
    }

    public void setVipId(long vipId) {
        this.vipId = vipId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
