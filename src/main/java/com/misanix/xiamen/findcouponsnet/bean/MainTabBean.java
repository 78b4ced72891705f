package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_MAIN_TAB_LIST. The app reads none of its fields.
 */
public class MainTabBean {
}
