/*
 * A read-only holder; the order string is passed on whole and never parsed here.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * The order of a VIP upgrade: the order string handed to the Alipay SDK.
 */
public class OrderInfoBean {
    private String orderStr;

    public String getOrderStr() {
        return orderStr;
    }
}
