/*
 * Stand-in for the cloud SDK's response handler, which no package registry serves: a Handler
 * on the thread that made it, where AsyncHttpClient delivers each answer.
 */
package com.baidu.cloudsdk.common.http;

import android.os.Handler;

public abstract class HttpResponseHandler extends Handler {

    protected abstract void onSuccess(String content);

    protected abstract void onFailure(Throwable error, String responseBody);
}
