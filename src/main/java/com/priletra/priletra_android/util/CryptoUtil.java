/*
 * Computes the MD5 digest of a string and renders it as 32 hex characters. The one-argument form
 * delegates with upper case.
 */
package com.priletra.priletra_android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密
 */
public class CryptoUtil {
    /**
     * 以java实现MD5 算法
     * 
     * @param secret
     *            待加密的字符串
     * @return 实现MD5后的32位大写字符串
     */
    public static final String md5(String secret) {
        return md5(secret, true);
    }

    /**
     * 以java实现MD5 算法
     * 
     * @param secret
     *            待加密的字符串
     * @param upCase
     *            是否输出大写
     * @return 实现MD5后的32位字符串
     */
    public static final String md5(String secret, boolean upCase) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text depends on it. A null
            // secret throws NullPointerException.
            md.update(secret.getBytes());
            byte b[] = md.digest();

            int i;
            StringBuilder sb = new StringBuilder();
            for (byte anB : b) {
                i = anB;
                // Bytes are signed, so adding 256 maps -1 to 255, which prints as "ff".
                if (i < 0) {
                    i += 256;
                }
                // A leading zero keeps every byte at two digits, for example 10 becomes "0a".
                // Sixteen bytes give 32 characters.
                if (i < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            if (upCase) {
                md5 = sb.toString().toUpperCase();
            } else {
                md5 = sb.toString().toLowerCase();
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Stays the empty string if MD5 is unavailable.
        return md5;

    }
}
