/*
 * Splits a payment result string into its status and result parts in the constructor, running
 * getValue once for each key.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * The result string of an Alipay payment, "resultStatus={9000};memo={...};result={...}", with its
 * status and result parts picked out. A part that is missing stays null.
 */
public class AlipayResult {
    private String resultStatus;
    private String result;

    public AlipayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * The text between "key={" and the "};" (or the last "}") that closes it.
     */
    private static String getValue(String rawResult, String key) {
        int start = rawResult.indexOf(key + "={");
        if (start < 0) {
            return null;
        }
        start += key.length() + 2;
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            end = rawResult.lastIndexOf("}");
        }
        // For example, with "resultStatus={1};result={ab}" and key result, start is 25. No "};"
        // follows it, so the last "}" at 27 is used and "ab" is returned. An empty "result={}"
        // gives an empty string, not null.
        return end < start ? null : rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
