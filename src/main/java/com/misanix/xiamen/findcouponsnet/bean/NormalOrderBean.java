package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of the normal order endpoints. The app reads none of its fields.
 */
public class NormalOrderBean {
}
