package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_TAOBAO_COUPON_URL. The app reads none of its fields.
 */
public class TaobaoCouponBean {
}
