package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_RESOURCE. The app reads none of its fields.
 */
public class ResourceBean {
}
