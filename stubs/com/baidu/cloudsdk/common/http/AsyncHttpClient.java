/*
 * Stand-in for the cloud SDK's asynchronous HTTP client, which no package registry serves:
 * each request runs on a thread of its own over HttpURLConnection, and its answer goes to the
 * handler's thread, a 2xx answer to onSuccess, anything else to onFailure.
 */
package com.baidu.cloudsdk.common.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncHttpClient {

    private HttpParams mParams;

    public void setParams(HttpParams params) {
        mParams = params;
    }

    public void get(Context context, String url, HttpResponseHandler handler) {
        request(url, null, handler);
    }

    public void post(Context context, String url, RequestParams params, HttpResponseHandler handler) {
        request(url, params.getQueryString(), handler);
    }

    private void request(final String url, final String form, final HttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (mParams != null) {
                        connection.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(mParams));
                        connection.setReadTimeout(HttpConnectionParams.getSoTimeout(mParams));
                    }
                    if (form != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    final int status = connection.getResponseCode();
                    final boolean ok = status >= 200 && status < 300;
                    final String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                handler.onSuccess(body);
                            } else {
                                handler.onFailure(new IOException("HTTP " + status), body);
                            }
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
