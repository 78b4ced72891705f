/*
 * A read-only copy of one found order. Every field is a String, long or double, so the whole
 * object can go into an Intent extra. It declares no serialVersionUID, so the runtime derives one
 * from the class shape, and adding or removing a field means bytes written by the old shape can't
 * be read back.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.io.Serializable;

/**
 * The order an order query found. Amounts are in yuan, times in milliseconds. Serializable so it
 * can be passed to QueryResultActivity.
 */
public class QueryBean implements Serializable {
    private String orderSN;
    private String goodsName;
    private String goodsThumbnailUrl;
    private long orderCreateTime;
    private double orderAmount;
    private double basicsAmount;
    private double rewardAmount;

    public String getOrderSN() {
        return orderSN;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsThumbnailUrl() {
        return goodsThumbnailUrl;
    }

    public long getOrderCreateTime() {
        return orderCreateTime;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public double getBasicsAmount() {
        return basicsAmount;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }
}
