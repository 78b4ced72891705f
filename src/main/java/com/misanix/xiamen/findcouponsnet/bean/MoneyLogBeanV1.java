package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_MONEY_LIST and GET_MONEY_ITEM. The app reads none of its fields.
 */
public class MoneyLogBeanV1 {
}
