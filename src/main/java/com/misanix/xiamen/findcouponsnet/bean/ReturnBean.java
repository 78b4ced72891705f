/*
 * Filled by Gson. isSuccessResult compares code with SUCCESS_CODE, and data stays null when the
 * reply carries none.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * The envelope of every server response: a status code, a message and the data, whose type is
 * given by the endpoint's TypeToken in ApiEnum.
 */
public class ReturnBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
