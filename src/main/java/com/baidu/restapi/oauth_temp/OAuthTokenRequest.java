/*
 * Builds OAuth 2.0 authorization requests for an Android app and keeps the resulting session in
 * private shared preferences. There are three routes. login and register show an OAuthDialog on an
 * authorize URL, either implicit or code, which login may wrap in a third-party start-login URL.
 * authorizeSSO hands off to an installed client app once its signing-certificate MD5 and version
 * pass, and the result returns through onActivityResult. authorizationSMS finds or reuses a cached
 * gateway number, may text it, then posts a native hash of the nonce to the token endpoint. One
 * shared instance holds the activity, client id, listener and nonce, so generateNonce must run
 * before the SMS route.
 */
package com.baidu.restapi.oauth_temp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.android.common.security.MD5Util;
import com.baidu.cloudsdk.BaiduAPIResponseHandler;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.http.AsyncHttpClient;
import com.baidu.cloudsdk.common.http.HttpResponseHandler;
import com.baidu.cloudsdk.common.http.RequestParams;
import com.baidu.cloudsdk.common.util.Utils;
import com.baidu.cloudsdk.common.util.Validator;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 采用 @link <b>authorization_code</b> 与 @link <b>implicit grant</b>的验证方式
 * <p>
 * SSO 授权基于本机百度客户端 (com.baidu.searchbox) 包签名的验证
 * <p>
 * 需要使用 @link #isBaiduValid() 来验证本机中百度客户端是否合法
 * </p>
 * <p>
 * 需要使用 @link #isBaiduSupportedAutoLogin() 来验证本地百度客户端版本信息是否满足要求。
 * </p>
 * Valid clientId 应该是 @link<b>百度Open Platform</b> 上应用的API Key！！！
 */
public class OAuthTokenRequest{

    /**
     * Used both as the log tag and as the prefix of the broadcast action that reports SMS send
     * results.
     */
    private static final String TAG = OAuthTokenRequest.class.getSimpleName();
    /**
     * Holds the cached SMS gateway number and the four session fields written by save.
     */
    private static final String PREFERENCES_FILE = "com.baidu.cloudsdk.restapi.oauth";
    /**
     * 百度客户端签名的 MD5，比较时不区分大小写
     */
    private final String SIGNATURE_HASH = "c2b0b497d0389e6de1505e7fd8f4d539";
    private SharedPreferences mSp;
    /**
     * Set only by authorizeSSO on its client-app branch and by authorizationSMS. login and
     * register pass their listener to the dialog and leave this field unchanged.
     */
    private IBaiduListener mListener;
    private String mClientId;
    private Activity mActivity;
    private OAuthDialog mAuthDialog;
    /**
     * Null until generateNonce runs. The SMS token request, the SMS text and generateCallBack all
     * read it.
     */
    private String mNonce;

    private static OAuthTokenRequest sInstance;
    
    /**
     * Only the first call runs the constructor checks and binds the preferences to that activity's
     * context. Later calls replace the activity and client id without validating them.
     */
    public static OAuthTokenRequest getInstance(String clientId, Activity activity) {
        if(sInstance == null) {
            sInstance = new OAuthTokenRequest(clientId, activity);
        } else {
            sInstance.setActivity(activity);
            sInstance.setClientId(clientId);
        }
        return sInstance;
    }
    
    private OAuthTokenRequest (String clientId, Activity activity) {
        Validator.notNullOrEmpty(clientId, "clientId");
        Validator.notNull(activity, "activity");
        mActivity = activity;
        mClientId = clientId;
        // MODE_PRIVATE limits the preferences file to this app's uid.
        mSp = activity.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }
    
    private void setActivity(Activity activity) {
        mActivity = activity;
    }
    
    private void setClientId(String clientId) {
        mClientId = clientId;
    }
    
    public void setTimeOut(int timeout) {
        // The timeout is static on OAuthDialog, so it applies to every dialog created afterwards,
        // including those from register.
        OAuthDialog.setTimeout(timeout);
    }
    /**
     * <b>Client-Side Flows, Implicit Grant Mode</b>
     * <p>
     * 通过 @link #login 请求授权
     * @param forceLogin
     *            是否强制使用户登录，仅百度登录生效
     * @param confirmLogin
     *            是否提示用户确认，仅百度登录生效
     * @param requestType 
     *            登录方式，SMS 时使用短信登录
     * @param type 
     *            验证方式，OOB 时使用 implicit grant 并忽略 redirectUri
     * @param mediaType 
     *            百度、人人等的验证方式
     * @param redirectUri
     *            采用 <b>Authorization Code</b> 时的回调URI
     * @param phoneNumber
     *            短信登录时待验证的用户手机号
     * @param listener
     *            超时回调
     * @param baiduListener
     *            授权结果回调
     */
    public void login(boolean forceLogin, boolean confirmLogin,
            OAuthRequestType requestType, OAuthType type, OAuthMediaType mediaType, 
            String redirectUri, String phoneNumber, 
            OAuthDialogTimeoutListener listener, IBaiduListener baiduListener) {
        // A null scope means no scope parameter is added to the authorize URL.
        login(null, forceLogin, confirmLogin, requestType, type,
                mediaType, redirectUri, phoneNumber, listener, baiduListener);
    }
    
    public void login(ArrayList<String> scope, boolean forceLogin, boolean confirmLogin,
            OAuthRequestType requestType, OAuthType type, OAuthMediaType mediaType, 
            String redirectUri, String phoneNumber, 
            OAuthDialogTimeoutListener listener, IBaiduListener baiduListener) {
        RequestParams params = new RequestParams();
        params.put(PARAMETER_CLIENTID, mClientId);
        String responseType = "token"; //默认隐式类型
        // CODE keeps the caller's redirectUri. OOB, and any other value, switches to the implicit
        // "token" type and overwrites redirectUri with "oob". A null type throws
        // NullPointerException here.
        switch (type) {
        case CODE:
            responseType = "code";
            break;
        case OOB:
        default:
            responseType = "token";
            redirectUri = "oob"; //不设置回调uri
            break;      
        }
        params.put("redirect_uri", redirectUri);
        params.put("response_type", responseType);
        params.put("display", "mobile");//显示wap页面
        switch (requestType) {
        case SMS:
            params.put("login_type", "sms");
            // The mobile parameter is only added when a phone number is given, so SMS login with
            // an empty number sends login_type alone.
            if(!TextUtils.isEmpty(phoneNumber)) {
                params.put("mobile", phoneNumber);               
            }
            break;
        case DEFAULT:
        default:
            break;
        }
        // These flags are only sent for OAuthMediaType.BAIDU. For example, forceLogin true and
        // confirmLogin false give force_login=1 and confirm_login=0.
        if(mediaType == OAuthMediaType.BAIDU){
        	//百度对forcelogin 与 confirmlogin进行了支持        	
            params.put("force_login", String.valueOf(forceLogin?1:0)); //强制用户使用当前帐号信息登录
            params.put("confirm_login", String.valueOf(confirmLogin?1:0));//用户感知登录
        }
        
        if(scope != null && scope.size() > 0) {
            params.put(PARAMETER_SCOPE, scope);//申请授权的信息
        }
        // The same random state string is also handed to OAuthDialog along with the URL it belongs
        // to.
        String state = getState();
        params.put("state", state);
        String tokenUrl = "https://openapi.baidu.com/oauth/2.0/authorize?" + params.getQueryString();
        // For other media types, the whole authorize URL is percent-encoded and appended by hand
        // as the single u value of a start-login URL. QQ, RENREN and WEIBO each add their own type
        // code. Any other non-BAIDU value adds no type.
        if(mediaType != OAuthMediaType.BAIDU){
	        RequestParams params2 = new RequestParams();
	        params2.put("tpl", "oauth_mobile");
	        params2.put("display", "wap");
	        params2.put("act", "implicit");
	        if(mediaType == OAuthMediaType.QQ) {
	            params2.put("type", "15");
	        }else if(mediaType == OAuthMediaType.RENREN) {
	            params2.put("type", "1");
	        }else if(mediaType == OAuthMediaType.WEIBO) {
	            params2.put("type", "2");
	        }
	        tokenUrl = URLEncoder.encode(tokenUrl);
	        Log.d(TAG, "token URL " + tokenUrl);
	        tokenUrl = "https://passport.baidu.com/phoenix/account/startlogin?" + params2.getQueryString() + "&u=" + tokenUrl;
        }
        
        // The dialog is kept in mAuthDialog so hide() can dismiss it. A later login replaces the
        // reference.
        mAuthDialog = new OAuthDialog(mActivity, responseType, redirectUri, tokenUrl, state, listener, baiduListener);
        mAuthDialog.show();
    }
    
    /**
     * <b>第一步判断百度是否安装</b>
     * 1.1 判断百度本地包是否合法（签名匹配且版本不低于 5.5）
     */
    public boolean isBaiduValid() {
        PackageManager manager = mActivity.getPackageManager();
        try {
            // Without GET_SIGNATURES packageInfo.signatures is not filled in. Only the first
            // signature whose MD5 matches decides the result.
            PackageInfo packageInfo = manager.getPackageInfo(PACKAGENAME, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                if(SIGNATURE_HASH.equalsIgnoreCase(MD5Util.toMd5(signature.toByteArray(), false))) {
                    // The client app is accepted when versionName, split on dots, has a major
                    // above 5, or a major of 5 and a minor above 4. So "5.5.0" gives true, "5.4.1"
                    // false and "6.0" true. Only NameNotFoundException is caught, so a versionName
                    // without a dot or with non-numeric parts raises an exception to the caller.
                    String version = packageInfo.versionName;
                    String [] vs = version.split("\\.");
                    int mainVersion = Integer.parseInt(vs[0]);
                    int subVersion = Integer.parseInt(vs[1]);
                    if(mainVersion > MAIN_VERSION 
                          || (mainVersion == MAIN_VERSION && subVersion > SUB_VERSION)) {
                        return true;
                    } 
                    return false;
                }
            }
            // The package is installed but none of its signatures hash to SIGNATURE_HASH.
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            // The client package is not installed.
            return false;
        }
    }
    
    /**
     * <b>第一步判断百度是否安装</b>
     * 1.2 判断百度本地版本是否支持自动登录
     */
    private static final int MAIN_VERSION = 5;
    /**
     * Shared by both version checks. isBaiduValid needs a minor strictly above this, while
     * isBaiduSupportedAutoLogin also accepts it.
     */
    private static final int SUB_VERSION = 4;
    /**
     * Same signature and parse steps as isBaiduValid, but the minor test is >=. So "5.4" passes
     * here yet fails isBaiduValid, and "5.3" fails both.
     */
    public boolean isBaiduSupportedAutoLogin() {
        PackageManager manager = mActivity.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(PACKAGENAME, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                if(SIGNATURE_HASH.equalsIgnoreCase(MD5Util.toMd5(signature.toByteArray(), false))) {
                    String version = packageInfo.versionName;
                    String [] vs = version.split("\\.");
                    int mainVersion = Integer.parseInt(vs[0]);
                    int subVersion = Integer.parseInt(vs[1]);
                    if(mainVersion > MAIN_VERSION 
                          || (mainVersion == MAIN_VERSION && subVersion >= SUB_VERSION))
                        return true;
                    else
                        return false;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void authorizeSSO(final IBaiduListener listener) {
        // A null scope ends up as the "basic" scope string sent to the client app.
        authorizeSSO(null, listener);
    }
    /**
     * 百度客户端合法时通过其进行 SSO 授权，否则使用 <b>Implicit Grant</b> 登录
     * @param scope
     * @param listener
     */
    public void authorizeSSO(ArrayList<String> scope, final IBaiduListener listener) {
        if(isBaiduValid()) {
            // Stored so onActivityResult, which runs later on the activity's callback, can reach
            // this listener.
            mListener = listener;
            String scopestr = "";
            // Joins the scope list with commas and no trailing comma. For example, ["a","b"] gives
            // "a,b" and ["a"] gives "a".
            if(scope != null && !scope.isEmpty()) {
                for (int i = 0; i < scope.size(); i++) {
                    if(i < scope.size() - 1) {
                        scopestr += scope.get(i) + ",";
                    } else {
                        scopestr += scope.get(i);
                    }
                }
            }
            if(TextUtils.isEmpty(scopestr))
                scopestr = "basic";
            
            // An explicit intent, with both the SSO action and the client package set, so only the
            // checked app can receive it.
            Intent intent = new Intent();
            intent.setAction(ACTIONNAME);
            intent.setPackage(PACKAGENAME);
            intent.putExtra(PARAMETER_CLIENTID, mClientId);
            intent.putExtra(PARAMETER_SCOPE, scopestr);
            // The result lands in the host activity's onActivityResult, which must forward it to
            // this class's onActivityResult. The request code is not checked there.
            mActivity.startActivityForResult(intent, RequestCodeManager.nextCode());
        } else {
            // Falls back to the web dialog with forced login, implicit grant, OAuthMediaType.BAIDU
            // and no timeout listener. Here the listener goes to the dialog rather than to
            // mListener.
            login(scope, true, false, OAuthRequestType.DEFAULT ,OAuthType.OOB,
                    OAuthMediaType.BAIDU, null, null, null, listener);
        }
    }
    
    private static final String PARAMETER_CLIENTID = "client_id";
    private static final String PARAMETER_SCOPE = "scope";
    private static final String PACKAGENAME = "com.baidu.searchbox";
    private static final String ACTIONNAME = "com.baidu.searchbox.action.SSOAUTH";
    
    /**
     * requestCode is ignored. Result codes other than OK and CANCELED, or an OK result with no
     * data or extras, produce no callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            if(data != null) {
                Bundle extras = data.getExtras();
                if(extras != null) {
                    // The error extra is read as JSON with errorCode and errorMsg. If it is not
                    // JSON, the raw text becomes the exception message.
                    String error = extras.getString("error"); 
                    if(!TextUtils.isEmpty(error)) {
                        try {
                            JSONObject obj = new JSONObject(error);
                            if(mListener != null) {
                                mListener.onError(new BaiduException(obj.optInt("errorCode"), obj.optString("errorMsg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(mListener != null) {
                                mListener.onError(new BaiduException(error));
                            }
                        }
                    }
                    // Checked independently of the error extra, so a result carrying both can
                    // trigger onError and then onComplete.
                    String result = extras.getString("ssosession");
                    if(!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // Saved before onComplete, so getOAuthSession already returns the new
                            // values inside the callback. save swallows a parse failure, so
                            // onComplete still fires.
                            save(obj); //Save access token to local CACHE 
                            if(mListener != null) {
                                mListener.onComplete(obj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(mListener != null) {
                                mListener.onError(new BaiduException(result));
                            }
                        }
                    }
                }
            }
        } else if(resultCode == Activity.RESULT_CANCELED) {
            if(mListener != null) {
                mListener.onCancel();
            }
        }
    }
    
    @SuppressLint("HandlerLeak")
    private class GetAccessTokenListener extends HttpResponseHandler {

        @Override
        protected void onSuccess(String content) {
            try {
                JSONObject jobject = new JSONObject(content);
                if (mListener != null) {
                    mListener.onComplete(jobject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onError(new BaiduException("json format error"));
                }
            }
        }

        @Override
        protected void onFailure(Throwable error, String responseBody) {
            // Any failed request reports the raw response body as the error message.
            Log.d(TAG, "onFaileure " + responseBody);
            if (mListener != null) {
                mListener.onError(new BaiduException(responseBody));
            }
        }
    }
    
    @SuppressLint("HandlerLeak")
    private class GetStatusListener extends HttpResponseHandler {

        private static final String PARAM_ERROR_CODE = "error";
        private static final String PARAM_ERROR_DESCRIPTION = "error_description";
        private ArrayList<String> mPermissions;
        private boolean mIsSendSMS;

        public GetStatusListener(ArrayList<String> permissions, boolean isSendSms) {
            mPermissions = permissions;
            mIsSendSMS = isSendSms;
        }
        @Override
        protected void onSuccess(String content) {
            Log.d(TAG, content);
            try {
                JSONObject response = new JSONObject(content);
                if (response.has(PARAM_ERROR_CODE)) {
                    String error = response.getString(PARAM_ERROR_CODE);
                    // A non-numeric error code, such as a text code, leaves errCode at -1.
                    int errCode = -1;
                    try {
                        errCode = Integer.parseInt(error);
                    } catch (NumberFormatException e) {
                    }
                    // getString throws when error_description is absent. The outer catch then
                    // reports "response format invalid" instead.
                    String error_des = response.getString(PARAM_ERROR_DESCRIPTION);
                    
                    if (mListener != null) {
                        mListener.onError(new BaiduException(errCode, error_des));
                    }
                    return;
                }
                // Both fields are required. A missing one throws JSONException and also ends in
                // "response format invalid".
                int isEnable = response.getInt("available");
                String gatewayNo = response.getString("gatewayno");
                if (isEnable == 1 && !TextUtils.isEmpty(gatewayNo)) {
                    // commit writes synchronously, so later calls to authorizationSMS and
                    // generateCallBack see the cached number.
                    mSp.edit().putString("gatewayno", gatewayNo).commit();

                    if (mIsSendSMS && !TextUtils.isEmpty(mNonce)) {
                        sendSms(gatewayNo);
                    }
                    // The token request needs a nonce from generateNonce(). Without one, no SMS
                    // is sent, the gateway number stays cached and onError is reported.
                    if(!TextUtils.isEmpty(mNonce)) {
                        getAccessToken(mPermissions);
                    } else {
                        if (mListener != null) {
                            mListener.onError(new BaiduException("nonce can't be none"));
                        }
                    }
                } else {
                    if (mListener != null) {
                        mListener.onError(new BaiduException("smsgateway not avaliable"));
                    }
                }

            } catch (JSONException e) {
                if (mListener != null) {
                    mListener.onError(new BaiduException("response format invalid"));
                }
            }
        }

        @Override
        protected void onFailure(Throwable error, String responseBody) {
            Log.d(TAG, "onFaileure " + responseBody);
            if (mListener != null) {
                mListener.onError(new BaiduException(responseBody));
            }
        }

    }

    /**
     * 采用<b>SMS</b>授权，结果通过 listener 返回
     * <p> 
     * @see <b><font color=red>不需要在onActivityResult()方法中返回结果或者取消结果</font></b><br>
     * 示例调用：<br>
     <pre class="code"><code class="java">
     OAuthTokenRequest oauth = OAuthTokenRequest.getInstance(clientId, activity);
     ...<br>
     oauth.authorizationSMS(scope, isSendSMS, listener); //接收回调<br/>
     </code></pre>
     * nonce 需先通过 {@link #generateNonce()} 生成
     * 
     */
    
    public void authorizationSMS(final ArrayList<String> permissions, 
            final boolean isSendSMS, final IBaiduListener listener) {
        // Set first so every later branch, including the asynchronous status reply, reports to
        // this listener.
        mListener = listener;
        String gatewayNo = mSp.getString("gatewayno", "");
        // Once a gateway number is cached, the status request is skipped on every later call.
        // remove() does not clear it.
        if (!TextUtils.isEmpty(gatewayNo)) {
            if (isSendSMS && !TextUtils.isEmpty(mNonce)) {
                sendSms(gatewayNo);
            }
            if(!TextUtils.isEmpty(mNonce)) {
                getAccessToken(permissions);
            } else {
                if (mListener != null) {
                    mListener.onError(new BaiduException("nonce can't be none"));
                }
            }
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // Runs asynchronously. GetStatusListener caches the number and then sends the SMS and
        // requests the token itself.
        client.get(mActivity, OAuthConstants.SMSAUTH_STATUS, new GetStatusListener(permissions, isSendSMS));
    }
    
    /**
     * 取access_token
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void getAccessToken(ArrayList<String> permissions) {
        // The session value is a native hash of the nonce and client id, Base64-encoded without
        // line breaks.
        byte[] plaintextbyte = OAuthSMSJni.getOneKeyHashNative(mActivity, mNonce, mClientId);
        String encodeStr = Base64.encodeToString(plaintextbyte, Base64.NO_WRAP);
        	
        // If the encoded value is empty, no request is sent and no listener callback fires.
        if(!TextUtils.isEmpty(encodeStr)) {
            RequestParams params = new RequestParams();
            params.put("grant_type", "sms");
            params.put(PARAMETER_CLIENTID, mClientId);
            if(permissions != null && permissions.size() > 0) {
                params.put(PARAMETER_SCOPE, permissions);
            }
            params.put("session", encodeStr);
            AsyncHttpClient client = new AsyncHttpClient();
            HttpParams httpParameters = new BasicHttpParams();
            // The same 35-second limit applies to connecting and to waiting for data.
            int timeoutConnection = 35000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 35000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            client.setParams(httpParameters);
            client.post(mActivity, OAuthConstants.TOKEN_URL_TEST, params, new GetAccessTokenListener());
        }
    }

    /**
     * 发送短信后，可以主动调用回调，以便后台验证用户信息的有效性
     * @param listener
     */
    public void generateCallBack(IBaiduListener listener) {
        // Results go to the listener passed here, not to mListener.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Sends an empty phone value when no gateway number has been cached yet.
        params.put("phone",  mSp.getString("gatewayno", ""));
        // If generateNonce was never called, string concatenation puts the text "null" in place of
        // the nonce.
        params.put("msgContent", "oauth#123#" + mClientId + "#" + mNonce);
        client.post(mActivity, OAuthConstants.SMS_CALLBACK, params, new BaiduAPIResponseHandler(OAuthConstants.SMS_CALLBACK, listener));
    }
    
    /**
     * A successful send produces no callback. The outcome of the flow is reported by the separate
     * token request.
     */
    private void sendSms(String phoneNumber) {
        // 数字短信
        SmsManager sm = SmsManager.getDefault();
        // 发送数字短信，对短信网关号码发送 --- oauth#1#{clientid}#{nonce}
        final String SENT_SMS_ACTION = TAG + "-" + "6435";
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // The number and text travel in the PendingIntent, so the receiver can report them without
        // reaching back into this object.
        sentIntent.putExtra("phoneNumber", phoneNumber);
        sentIntent.putExtra("callbackId", "6435");
        // The client id and nonce are wrapped in braces. For example, client "abc" with nonce
        // "xyz" gives "oauth#1#{abc}#{xyz}".
        String message = "oauth#1#{" + mClientId + "}#{" + mNonce + "}";
        sentIntent.putExtra("message", message);

        PendingIntent sentPI = PendingIntent.getBroadcast(mActivity, 0, sentIntent, 0);

        // register when sent
        mActivity.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // sent event detail
                String phoneNumber = intent.getStringExtra("phoneNumber");
                String message = intent.getStringExtra("message");

                // RESULT_OK maps to status 0, and the three listed errors map to 1 with details.
                // Any other code, such as a generic failure, keeps -1 with empty details and is
                // still reported because it is nonzero.
                int resultCode = getResultCode();
                int status = -1;
                String details = "";

                Log.d(TAG, " SENT intent!! to: " + phoneNumber + ", resultCode: " + resultCode);
                switch (resultCode) {
                case Activity.RESULT_OK:
                    status = 0;
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    status = 1;
                    details = "Radio off";
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    status = 1;
                    details = "Null PDU";
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    status = 1;
                    details = "No service";
                    break;
                default:
                    break;
                }

                // sent report
                JSONObject obj = new JSONObject();
                try {
                    obj.put("status", status);
                    obj.put("details", details);
                    obj.put("phone_number", phoneNumber);
                    obj.put("message", message);
                } catch (JSONException ex) {
                    // put throws JSONException only for invalid values such as non-finite numbers,
                    // so this is turned into an unchecked exception.
                    throw new RuntimeException(ex);
                }
                if (status != 0 && mListener != null) {
                    mListener.onError(new BaiduException(obj.toString()));
                }
                mActivity.unregisterReceiver(this);
            }
        }, new IntentFilter(SENT_SMS_ACTION));

        // No delivery intent is given, so only the sent result is observed. Sending requires the
        // SEND_SMS permission.
        sm.sendTextMessage(phoneNumber, null, message, sentPI, null);

    }
    
    /**
     * Builds 32 characters, each picked by a SecureRandom index into chars. Every call replaces
     * mNonce, so a nonce already sent by SMS no longer matches later token requests.
     */
    public String generateNonce() {
        final String chars = "0123456789abcdefghigklmnokprstuvwxyz";
        int charCount = chars.length();
        Random random = new SecureRandom();
        mNonce = "";
        for (int i = 0; i < 32; i++) {
            mNonce += chars.charAt(random.nextInt(charCount));// 32位长度
        }
        return mNonce;
    }
    
    /**
     * A response that OAuthSession cannot parse is dropped silently, and the stored session is
     * left as it was.
     */
    public void save(JSONObject response) {
        try{            
            OAuthSession session = new OAuthSession(response);
            save(session);
        }catch(JSONException e) {

        }
    }
    
    /**
     * Writes four fields with separate commits. The expire date is stored under the key
     * "expires_in".
     */
    private void save(OAuthSession session) {
        Validator.notNull(session, "session");
        mSp.edit().putString("access_token", session.getAccessToken()).commit();
        mSp.edit().putLong("expires_in", session.getExpireDate()).commit();
        mSp.edit().putString("session_key", session.getSessionKey()).commit();
        mSp.edit().putString("session_secret", session.getSessionSecret()).commit();
    }
    
    /**
     * Clears only the session keys. The cached gateway number stays.
     */
    public void remove() {
        mSp.edit().remove("access_token").commit();
        mSp.edit().remove("expires_in").commit();
        mSp.edit().remove("session_key").commit();
        mSp.edit().remove("session_secret").commit();
    }
    
    public OAuthSession getOAuthSession() {
        // Never returns null. With nothing saved, the fields are empty strings and an expire date
        // of 0.
        OAuthSession session = new OAuthSession();
        session.setAccessToken(mSp.getString("access_token", ""));
        session.setExpireDate(mSp.getLong("expires_in", 0));
        session.setSessionKey(mSp.getString("session_key", ""));
        session.setSessionSecret(mSp.getString("session_secret", ""));
        return session;
    }
    
    public void hide() {
        // Only the dialog from the latest login is tracked. Dialogs shown by register cannot be
        // dismissed here.
        if(mAuthDialog != null && mAuthDialog.isShowing())
         mAuthDialog.dismiss();
    }
    
    private String getState() {
        Random random = new SecureRandom();
        // The state is Utils.md5 of the decimal text of a SecureRandom int, so there are at most
        // 2^32 distinct values.
        return Utils.md5(String.valueOf(random.nextInt()));
    }

    /**
     * 注册帐号，结果通过回调返回
     */
    public void register(boolean forceLogin, boolean confirmLogin,
            OAuthRequestType requestType, OAuthType authType,
            String redirectUri, OAuthDialogTimeoutListener listener, IBaiduListener baiduListener) {
        register(null, forceLogin, confirmLogin, requestType, authType, redirectUri, listener, baiduListener);
    }
    
    /**
     * Builds the same authorize URL as login, except that phone numbers are not used and
     * force_login and confirm_login are always sent.
     */
    public void register(ArrayList<String> scope, boolean forceLogin, boolean confirmLogin,
            OAuthRequestType requestType, OAuthType authType,
            String redirectUri, OAuthDialogTimeoutListener listener, IBaiduListener baiduListener) {
        RequestParams params = new RequestParams();
        params.put(PARAMETER_CLIENTID, mClientId);
        String responseType = "token"; // 默认隐式类型
        switch (authType) {
        case CODE:
            responseType = "code";
            break;
        case OOB:
        default:
            responseType = "token";
            redirectUri = "oob"; // 不设置回调uri
            break;
        }
        params.put("redirect_uri", redirectUri);
        params.put("response_type", responseType);
        params.put("display", "mobile");
        switch (requestType) {
        case SMS:
            params.put("login_type", "sms");
            break;
        case DEFAULT:
        default:
            break;
        }
        params.put("display", "mobile");
        params.put("force_login", String.valueOf(forceLogin?1: 0)); // 强制用户使用当前帐号信息登录
        params.put("confirm_login", String.valueOf(confirmLogin?1: 0));// 用户感知登录

        if (scope != null && scope.size() > 0) {
            params.put(PARAMETER_SCOPE, scope);// 申请授权的信息
        }
        String state = getState();
        params.put("state", state);
        // Unlike login, the authorize URL is passed through RequestParams as the u value of the
        // registration URL rather than encoded by hand.
        String tokenUrl = "https://openapi.baidu.com/oauth/2.0/authorize?" + params.getQueryString();
        RequestParams params2 = new RequestParams();
        params2.put("u", tokenUrl);
		params2.put("adapter", "1");
		String register_url = "https://wappass.baidu.com/passport/reg?" + params2.getQueryString(); 
        // A local dialog that is not stored in mAuthDialog, so hide() leaves it open.
        OAuthDialog authDialog = new OAuthDialog(mActivity, responseType,
        		redirectUri, register_url, state, listener, baiduListener);
        authDialog.show();
    }

}
