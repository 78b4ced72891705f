/*
 * A read-only record used by both the completion and the withdrawal lists. An amount of 300 means
 * 3.00 yuan.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * One reward record: its amount in cents and when it was made, in milliseconds.
 */
public class TaskRewardBean {
    private int amount;
    private long creationTime;

    public int getAmount() {
        return amount;
    }

    public long getCreationTime() {
        return creationTime;
    }
}
