package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_INVITE_CODE. The app reads none of its fields.
 */
public class InviteCodeBean {
}
