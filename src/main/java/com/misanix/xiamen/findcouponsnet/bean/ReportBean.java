package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of REPORT_ADVISE. The app reads none of its fields.
 */
public class ReportBean {
}
