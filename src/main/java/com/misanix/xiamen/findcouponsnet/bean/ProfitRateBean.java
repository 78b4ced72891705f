/*
 * Holds four double rates with plain getters and setters. Each is 0.0 until set, and no range or
 * sum is enforced here.
 */
package com.misanix.xiamen.findcouponsnet.bean;

public class ProfitRateBean {
    private double profitToSelfRate;
    private double toAdvanceAwardRate;
    /**
     * The field is capitalized, but its accessors are still getFixProfitRate and setFixProfitRate.
     * The setter needs no this because the parameter name differs in case.
     */
    private double FixProfitRate;
    private double supremoAwardRate;

    public double getProfitToSelfRate() {
        return profitToSelfRate;
    }

    public void setProfitToSelfRate(double profitToSelfRate) {
        this.profitToSelfRate = profitToSelfRate;
    }

    public double getToAdvanceAwardRate() {
        return toAdvanceAwardRate;
    }

    public void setToAdvanceAwardRate(double toAdvanceAwardRate) {
        this.toAdvanceAwardRate = toAdvanceAwardRate;
    }

    public double getFixProfitRate() {
        return FixProfitRate;
    }

    public void setFixProfitRate(double fixProfitRate) {
        FixProfitRate = fixProfitRate;
    }

    public double getSupremoAwardRate() {
        return supremoAwardRate;
    }

    public void setSupremoAwardRate(double supremoAwardRate) {
        this.supremoAwardRate = supremoAwardRate;
    }
}
