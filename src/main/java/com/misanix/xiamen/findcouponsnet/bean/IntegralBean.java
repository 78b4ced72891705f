package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_INTEGRAL_LIST and GET_INTEGRAL_ITEM. The app reads none of its fields.
 */
public class IntegralBean {
}
