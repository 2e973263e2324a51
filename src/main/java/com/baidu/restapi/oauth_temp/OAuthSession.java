package com.baidu.restapi.oauth_temp;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthSession {
	private String mAccessToken;    // 获取用户数据的密钥
    private long mExpireDate;       // access token的过期时间(绝对时间)
    private String mSessionKey;     // session key
    private String mSessionSecret;  // session secret
    
    public OAuthSession() {
    }
    
    /**
     * All four keys are required; a missing key throws JSONException. expires_in is a lifetime in
     * seconds; the current time is added to it to give the absolute expire date.
     */
    public OAuthSession(JSONObject json) throws JSONException {
        mAccessToken   = json.getString("access_token");
        mExpireDate    = System.currentTimeMillis() / 1000 + json.getLong("expires_in");
        mSessionKey    = json.getString("session_key");
        mSessionSecret = json.getString("session_secret");
    }
    
    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }
    
    public String getAccessToken() {
        return mAccessToken;
    }
    
    public void setExpireDate(long mExpireDate) {
        this.mExpireDate = mExpireDate;
    }
    
    public long getExpireDate() {
        return mExpireDate;
    }
    
    public void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }
    
    public String getSessionKey() {
        return mSessionKey;
    }
    
    public void setSessionSecret(String sessionSecret) {
        mSessionSecret = sessionSecret;
    }
    
    public String getSessionSecret() {
        return mSessionSecret;
    }
    
    /**
     * Compares whole Unix seconds, so the expire date must be absolute epoch seconds, not
     * milliseconds. At exactly the expire second it still counts as valid.
     */
    public boolean isExpire() {
        long curTime = System.currentTimeMillis() / 1000;
        if (curTime > mExpireDate)
            return true;
        else
            return false;
    }
}
