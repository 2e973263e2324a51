/*
 * Stand-in for the cloud SDK's request parameters, which no package registry serves: form
 * values in the order first put, UTF-8 form encoded.
 */
package com.baidu.cloudsdk.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    /** A list goes as one value, its items joined by spaces, as OAuth 2.0 sends a scope. */
    public void put(String key, ArrayList<String> values) {
        put(key, String.join(" ", values));
    }

    public String getQueryString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
