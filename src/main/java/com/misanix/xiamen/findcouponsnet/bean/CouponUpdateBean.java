package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of CHECK_COUPON_CIRCLE_UPDATE. The app reads none of its fields.
 */
public class CouponUpdateBean {
}
