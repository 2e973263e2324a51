/*
 * One no-argument method, so a lambda can implement it, as the timeout test does.
 */
package com.baidu.restapi.oauth_temp;

/**
 * Called when a page of the OAuth dialog has not finished loading within the time set by
 * {@link OAuthTokenRequest#setTimeOut(int)}; the dialog is dismissed afterwards.
 */
public interface OAuthDialogTimeoutListener {
    void onTimeout();
}
