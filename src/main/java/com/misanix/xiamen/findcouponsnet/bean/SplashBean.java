package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_SPLASH_SCREEN. The app reads none of its fields.
 */
public class SplashBean {
}
