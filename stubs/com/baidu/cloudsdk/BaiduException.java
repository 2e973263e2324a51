/*
 * Stand-in for the cloud SDK's exception, which no package registry serves: the members that
 * this library and its callers use.
 */
package com.baidu.cloudsdk;

public class BaiduException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public BaiduException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public BaiduException(String message) {
        this(-1, message);
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
