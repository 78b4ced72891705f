/*
 * Filled by name from the reply. Only taskStatus has a setter, so a task's state can change in
 * place without a new request. Prices and amount are int cents: 1990 shows as 19.90 yuan.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * A share-for-reward task on a goods item. Prices and the reward amount are in cents.
 */
public class ShareTaskBean {
    private long id;
    private String goodsId;
    private String commodityTitle;
    private String masterGraph;
    /**
     * With originalPrice 2990 and discountPrice 1990, the saving is 1000 cents, which is 10.00
     * yuan.
     */
    private int originalPrice;
    private int discountPrice;
    private int amount;
    private int residualQuota;
    private int salesVolume;
    /**
     * 0, 1 or 2, as ShareAdapter shows them.
     */
    private int taskStatus;

    public long getId() {
        return id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getCommodityTitle() {
        return commodityTitle;
    }

    public String getMasterGraph() {
        return masterGraph;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public int getAmount() {
        return amount;
    }

    public int getResidualQuota() {
        return residualQuota;
    }

    public int getSalesVolume() {
        return salesVolume;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }
}
