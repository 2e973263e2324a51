/*
 * Names the account sources a sign-in can start from.
 */
package com.baidu.restapi.oauth_temp;

/**
 * BAIDU signs in on the authorize page; the others start on the passport page of that media.
 */
public enum OAuthMediaType {
    BAIDU,
    QQ,
    RENREN,
    WEIBO
}
