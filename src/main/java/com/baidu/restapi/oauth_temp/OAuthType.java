package com.baidu.restapi.oauth_temp;

/**
 * OOB sends response_type token with redirect_uri oob; CODE sends code.
 */
public enum OAuthType {
    OOB,  //implicit授权
    CODE //authorization_code 授权
}
