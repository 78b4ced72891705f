package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_MESSAGE_LIST. The app reads none of its fields.
 */
public class MessageBean {
}
