/*
 * Read-only. totalAmount is int cents, so 1250 shows as 12.50 yuan, and finishList reuses
 * TaskRewardBean records.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.util.List;

/**
 * The finished share tasks: the total reward in cents and one page of records.
 */
public class TaskCompletionBean {
    private int totalAmount;
    private List<TaskRewardBean> finishList;

    public int getTotalAmount() {
        return totalAmount;
    }

    public List<TaskRewardBean> getFinishList() {
        return finishList;
    }
}
