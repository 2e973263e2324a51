/*
 * Stand-in for the cloud SDK's API response handler, which no package registry serves: a JSON
 * answer goes to onComplete, an answer carrying an error (or one that is not JSON) and a
 * failure go to onError.
 */
package com.baidu.cloudsdk;

import com.baidu.cloudsdk.common.http.HttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduAPIResponseHandler extends HttpResponseHandler {

    private final String mUrl;
    private final IBaiduListener mListener;

    public BaiduAPIResponseHandler(String url, IBaiduListener listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onSuccess(String content) {
        if (mListener == null) {
            return;
        }
        JSONObject response;
        try {
            response = new JSONObject(content);
        } catch (JSONException e) {
            mListener.onError(new BaiduException("invalid response from " + mUrl + ": " + content));
            return;
        }
        if (response.has("error_code")) {
            mListener.onError(new BaiduException(response.optInt("error_code", -1), response.optString("error_msg")));
        } else if (response.has("error")) {
            mListener.onError(new BaiduException(response.optInt("error", -1), response.optString("error_description")));
        } else {
            mListener.onComplete(response);
        }
    }

    @Override
    protected void onFailure(Throwable error, String responseBody) {
        if (mListener != null) {
            mListener.onError(new BaiduException(responseBody));
        }
    }
}
