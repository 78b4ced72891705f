/*
 * Read-only holder of one earning line. estimateProfit is a double in yuan and orderCount is a
 * whole number; both stay zero until filled.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * One line of the agent's earning report: its title, the number of orders and the estimated profit
 * in yuan.
 */
public class AgentEarningBean {
    private String title;
    private int orderCount;
    private double estimateProfit;

    public String getTitle() {
        return title;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public double getEstimateProfit() {
        return estimateProfit;
    }
}
