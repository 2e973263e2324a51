/*
 * Stand-in for the cloud SDK's argument checks, which no package registry serves.
 */
package com.baidu.cloudsdk.common.util;

public class Validator {

    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void notNullOrEmpty(String value, String name) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
    }
}
