/*
 * A read-only account summary. The server sends the three totals separately, and nothing here
 * checks that they add up. withdrawList uses the same TaskRewardBean type as earned rewards.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.util.List;

/**
 * The share reward account: amount to withdraw, total withdrawn and total earned (all in cents),
 * with one page of withdrawal records.
 */
public class TaskWithdrawBean {
    private int amount;
    private int totalWithdraw;
    private int totalAmount;
    private List<TaskRewardBean> withdrawList;

    public int getAmount() {
        return amount;
    }

    public int getTotalWithdraw() {
        return totalWithdraw;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public List<TaskRewardBean> getWithdrawList() {
        return withdrawList;
    }
}
