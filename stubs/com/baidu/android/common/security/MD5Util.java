/*
 * Stand-in for the Android common library's MD5 helper, which no package registry serves.
 */
package com.baidu.android.common.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** Hex MD5 of the bytes, in upper or lower case. */
    public static String toMd5(byte[] bytes, boolean upperCase) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
        }
        return hex.toString();
    }
}
