package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of EXCHANGE_INTEGRAL_COMMODITY. The app reads none of its fields.
 */
public class ExchangeCommodityBean {
}
