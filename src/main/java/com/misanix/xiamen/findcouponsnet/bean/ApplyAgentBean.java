package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of APPLY_AGENT. The app reads none of its fields.
 */
public class ApplyAgentBean {
}
