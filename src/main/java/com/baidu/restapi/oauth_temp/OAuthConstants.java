/*
 * Builds each endpoint once, when the class loads, by appending a fixed path to SERVER. For
 * example, the token endpoint is SERVER followed by /oauth/2.0/token. Changing the property after
 * the class has loaded moves none of them.
 */
package com.baidu.restapi.oauth_temp;

/**
 * Addresses on the OAuth server. The system property "oauth.server" replaces the server
 * (scheme, host and port), so that runs and tests can point them at another machine.
 */
public class OAuthConstants {
    public static final String SERVER = System.getProperty("oauth.server", "https://openapi.baidu.com");
    // implicit grant 的 oob 回调页
    public static final String OAUTH_SUCCESS = SERVER + "/oauth/2.0/login_success";
    // 短信网关状态
    public static final String SMSAUTH_STATUS = SERVER + "/oauth/2.0/sms/status";
    // 短信上行回调
    public static final String SMS_CALLBACK = SERVER + "/oauth/2.0/sms/callback";
    public static final String TOKEN_URL_TEST = SERVER + "/oauth/2.0/token";
}
