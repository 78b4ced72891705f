/*
 * Builds a request signature from a parameter map. The non-null entries are joined in key order,
 * encrypted with AES in ECB mode with PKCS5 padding under the fixed KEY, and returned as
 * single-line Base64.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.util.Base64;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @ClassName: AES
 * @Description: 请求签名
 */
public class AES {
    private static final String KEY = "findcouponsnet16";

    /**
     * The request's "sign" value: the entries sorted by key as "k1=v1&k2=v2" (null values left
     * out, as the request leaves them out), AES-encrypted with KEY and Base64-encoded.
     */
    public static String encrypt(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys, so the same parameters always give the same string whatever the
        // map's order. For example, {b=2, a=1, c=null} becomes "a=1&b=2".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null) {
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            return Base64.encodeToString(cipher.doFinal(sb.toString().getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Encoding and cipher errors are rethrown as unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
