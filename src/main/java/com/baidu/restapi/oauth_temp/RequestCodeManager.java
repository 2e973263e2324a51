package com.baidu.restapi.oauth_temp;

public class RequestCodeManager {

	private static final int MIN_REQ_CODE = 8888;
	private static final int MAX_REQ_CODE = 9999;
	/**
	 * First call returns 8888.
	 */
	private static int sLastRequestCode = MIN_REQ_CODE - 1;

	// Hands out request codes in sequence, wrapping back to the minimum on reaching the maximum.
	public static synchronized int nextCode() {
		sLastRequestCode++;
		// MAX_REQ_CODE itself is never returned; codes cycle 8888 through 9998.
		if (sLastRequestCode == MAX_REQ_CODE) {
			sLastRequestCode = MIN_REQ_CODE;
		}
		return sLastRequestCode;
	}
}
