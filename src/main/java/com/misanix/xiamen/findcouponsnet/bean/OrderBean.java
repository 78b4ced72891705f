/*
 * A read-only record filled by name from the reply. It carries the same money fields as QueryBean
 * plus orderUpdateTime and orderStatus, but the two types are unrelated, so a change to one is not
 * seen in the other.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * An order of the agent's customers. Amounts are in yuan, times in milliseconds (0 when not yet
 * settled).
 */
public class OrderBean {
    private String orderSN;
    private String goodsName;
    private String goodsThumbnailUrl;
    /**
     * Both times are epoch milliseconds, and a 0 must be treated as absent, not formatted as the
     * epoch.
     */
    private long orderCreateTime;
    private long orderUpdateTime;
    /**
     * 1 已成团 ... 9 确认收货, as TaoYouDingDanAdapter shows them.
     */
    private int orderStatus;
    /**
     * These are doubles, so summing them can carry binary rounding error; round before showing a
     * total.
     */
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

    public long getOrderUpdateTime() {
        return orderUpdateTime;
    }

    public int getOrderStatus() {
        return orderStatus;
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
