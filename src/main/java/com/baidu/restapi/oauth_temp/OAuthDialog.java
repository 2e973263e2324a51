/*
 * A caller builds the dialog with a start URL, and the constructor loads that URL into a WebView.
 * From then on, the WebViewClient checks every navigation against mRedirectUri. The first
 * navigation that matches closes the dialog and ends in one listener call: onError for an error or
 * a wrong state, otherwise onComplete with the URL parameters as JSON. Meanwhile, a per-page timer
 * on mHandler is restarted on each page start and removed on page finish or dismissal. If a page
 * takes longer than the timeout, the timer closes the dialog.
 */
package com.baidu.restapi.oauth_temp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the authorize (or registration) page in a WebView and watches its navigation for the
 * redirect: the redirect URI that it was given, or the server's success page for "oob". The
 * answer is read from the fragment for response type token and from the query for code.
 */
public class OAuthDialog extends Dialog {

    // 0: no timeout
    private static int sTimeout = 0;

    private final String mResponseType;
    private final String mRedirectUri;
    private final String mState;
    /**
     * Copied from sTimeout when the dialog is built, so setTimeout only affects later dialogs. The
     * timeout test resets it to 0 right after opening a dialog, and that dialog still times out.
     */
    private final int mTimeout = sTimeout;
    private final OAuthDialogTimeoutListener mTimeoutListener;
    private final IBaiduListener mListener;
    private final Handler mHandler = new Handler();
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The timeout listener is told first, then the dialog is dismissed. Dismiss, unlike
            // cancel, does not fire the cancel listener, so mListener hears nothing on a timeout.
            if (mTimeoutListener != null) {
                mTimeoutListener.onTimeout();
            }
            dismiss();
        }
    };

    /**
     * Applies to every dialog opened afterwards, in milliseconds.
     */
    public static void setTimeout(int timeout) {
        sTimeout = timeout;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public OAuthDialog(Context context, String responseType, String redirectUri, String url,
            String state, OAuthDialogTimeoutListener timeoutListener, IBaiduListener listener) {
        super(context);
        mResponseType = responseType;
        mRedirectUri = "oob".equals(redirectUri) ? OAuthConstants.OAUTH_SUCCESS : redirectUri;
        mState = state;
        mTimeoutListener = timeoutListener;
        mListener = listener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without this, a countdown posted for an unfinished page could still fire after
                // the dialog has closed and call the timeout listener.
                mHandler.removeCallbacks(mTimeoutRunnable);
            }
        });
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OAuthWebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the page itself. The match is a prefix test,
            // so a redirect URI R accepts R?code=abc&state=s, R#access_token=tok, and any other
            // URL that merely begins with R.
            if (mRedirectUri == null || !url.startsWith(mRedirectUri)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            if ("token".equals(mResponseType)) {
                // Implicit grant puts the answer after '#'. Prefixing '?' turns
                // "access_token=tok&state=s" into a query, so the same parameter loop below can
                // read it.
                uri = Uri.parse("?" + uri.getEncodedFragment());
            }
            JSONObject values = new JSONObject();
            try {
                // Values come back decoded, and a name repeated in the URL keeps only its first
                // value.
                for (String name : uri.getQueryParameterNames()) {
                    values.put(name, uri.getQueryParameter(name));
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            dismiss();
            if (mListener == null) {
                return true;
            }
            // Error is checked before state, so a denial without any state still reports the
            // server's reason. For example, error=access_denied&error_description=denied gives
            // "denied"; without the description the message is "access_denied".
            if (values.has("error")) {
                mListener.onError(new BaiduException(values.optString("error_description", values.optString("error"))));
            } else if (!values.optString("state").equals(mState)) {
                mListener.onError(new BaiduException("state mismatch"));
            } else {
                mListener.onComplete(values);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start restarts the countdown, so the timeout bounds one page, not the
            // whole flow. If page one starts and finishes and page two starts at t, the timer
            // fires at t + mTimeout.
            mHandler.removeCallbacks(mTimeoutRunnable);
            if (mTimeout > 0) {
                mHandler.postDelayed(mTimeoutRunnable, mTimeout);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
    }
}
