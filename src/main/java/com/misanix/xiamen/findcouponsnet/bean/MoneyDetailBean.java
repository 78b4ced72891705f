/*
 * Holds the balance summary read from a reply. The three amounts stay Strings, so they are shown
 * as written, not computed on. details holds one page of MoneyItemBean records.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.util.ArrayList;

/**
 * The agent's balance summary, in yuan as the server formats it, with one page of records.
 */
public class MoneyDetailBean {
    private String balanceMoney;
    private String notArrivedMoney;
    private String estimateProfit;
    private ArrayList<MoneyItemBean> details;

    public String getBalanceMoney() {
        return balanceMoney;
    }

    public String getNotArrivedMoney() {
        return notArrivedMoney;
    }

    public String getEstimateProfit() {
        return estimateProfit;
    }

    public ArrayList<MoneyItemBean> getDetails() {
        return details;
    }
}
