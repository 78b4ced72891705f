package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_INTEGRAL_ORDER_LIST. The app reads none of its fields.
 */
public class IntegralOrderBean {
}
