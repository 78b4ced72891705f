package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_INTEGRAL_COMMODITY_LIST. The app reads none of its fields.
 */
public class CommodityBean {
}
