/*
 * Chooses between account sign-in and SMS sign-in.
 */
package com.baidu.restapi.oauth_temp;

/**
 * SMS adds login_type sms (and the mobile number) to the authorize request.
 */
public enum OAuthRequestType {
    DEFAULT, //帐号登录
    SMS //短信登录
}
