/*
 * A read-only record filled by name from the reply. money stays text, so no rounding happens on
 * the client.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * One record of the balance details: what it was, when (in milliseconds) and the amount in yuan as
 * the server formats it.
 */
public class MoneyItemBean {
    private String title;
    private long creationTime;
    private String money;

    public String getTitle() {
        return title;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getMoney() {
        return money;
    }
}
