/*
 * Stand-in for the cloud SDK's utilities, which no package registry serves: md5 only.
 */
package com.baidu.cloudsdk.common.util;

import com.baidu.android.common.security.MD5Util;

import java.nio.charset.StandardCharsets;

public class Utils {

    /** Lowercase hex MD5 of the string's UTF-8 bytes. */
    public static String md5(String value) {
        return MD5Util.toMd5(value.getBytes(StandardCharsets.UTF_8), false);
    }
}
