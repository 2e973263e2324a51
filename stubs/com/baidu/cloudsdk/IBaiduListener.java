/*
 * Stand-in for the cloud SDK's listener interface, which no package registry serves: the
 * members that this library calls, written from its callers.
 */
package com.baidu.cloudsdk;

import org.json.JSONObject;

public interface IBaiduListener {

    void onComplete(JSONObject response);

    void onError(BaiduException e);

    void onCancel();
}
