/*
 * Read-only; verifyCode has no setter and is filled from the reply.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Data of GET_VERIFY_CODE. The app only checks that it is present.
 */
public class VerifyCodeBean {
    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }
}
