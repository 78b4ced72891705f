/*
 * Holds two strings, orderStr and outTradeNo, both null until set, with plain accessors and no
 * checks.
 */
package com.misanix.xiamen.findcouponsnet.bean;

public class OrderStrInfo {
    private String orderStr;
    private String outTradeNo;

    public String getOrderStr() {
        return orderStr;
    }

    public void setOrderStr(String orderStr) {
        this.orderStr = orderStr;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
