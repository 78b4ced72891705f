/*
 * Hashes a string with MD5 and returns the digest as lower-case hex.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import java.security.MessageDigest;

/**
 * @ClassName: MD5
 * @Description: MD5摘要
 */
public class MD5 {

    /**
     * The MD5 digest of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String encrypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives each byte as 0 to 255, and %02x pads it to two digits, so 0x0a
                // becomes "0a" and the result is always 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
