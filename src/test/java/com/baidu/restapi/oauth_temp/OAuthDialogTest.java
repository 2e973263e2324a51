/*
 * Opens login and registration dialogs through OAuthTokenRequest. Each test reads the URL the
 * dialog loaded and then feeds navigations to its WebViewClient through redirect. The helpers
 * reach the WebView via the dialog's content frame and Robolectric's shadows, since the dialog
 * exposes neither the WebView nor its client. Results land in one RecordingListener per test, and
 * each flow's last callback is what the assertions read.
 */
package com.baidu.restapi.oauth_temp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The test plays the server: it hands the dialog's WebViewClient the redirect that the server sends. */
public class OAuthDialogTest extends OAuthTestBase {

    private final RecordingListener listener = new RecordingListener();

    private static WebView webView(Dialog dialog) {
        // setContentView puts the WebView as the only child of the content frame, so child 0 is
        // the WebView.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebViewClient client(Dialog dialog) {
        return shadowOf(webView(dialog)).getWebViewClient();
    }

    private static Uri loaded(Dialog dialog) {
        return Uri.parse(shadowOf(webView(dialog)).getLastLoadedUrl());
    }

    private static boolean redirect(Dialog dialog, String url) {
        // Calls the client as the WebView would on a navigation. True means the dialog took the
        // URL as its redirect.
        return client(dialog).shouldOverrideUrlLoading(webView(dialog), url);
    }

    private Dialog login(OAuthType type, OAuthMediaType media, String redirectUri) {
        request.login(false, true, OAuthRequestType.DEFAULT, type, media, redirectUri, null, null, listener);
        // login returns nothing, so the newest dialog Robolectric recorded is taken as the one it
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void oobLoginGivesToken() throws Exception {
        // The redirect URI passed here has no effect with OOB: the authorize URL carries "oob" and
        // response type token instead.
        Dialog dialog = login(OAuthType.OOB, OAuthMediaType.BAIDU, "http://ignored.example/cb");
        Uri url = loaded(dialog);
        assertTrue(url.toString().startsWith("https://openapi.baidu.com/oauth/2.0/authorize?"));
        assertEquals("oob", url.getQueryParameter("redirect_uri"));
        assertEquals("token", url.getQueryParameter("response_type"));
        assertEquals("0", url.getQueryParameter("force_login"));
        assertEquals("1", url.getQueryParameter("confirm_login"));

        // A page on the same server that does not begin with the success page is left for the
        // WebView to load.
        assertFalse(redirect(dialog, "https://openapi.baidu.com/passport/next"));
        // The state is copied from the authorize URL, so the dialog's comparison passes.
        assertTrue(redirect(dialog, OAuthConstants.OAUTH_SUCCESS + "#access_token=tok&expires_in=2592000"
                + "&session_key=key&session_secret=secret&scope=basic&state=" + url.getQueryParameter("state")));
        assertEquals("tok", listener.complete.getString("access_token"));
        // expires_in arrives as the string "2592000", and getLong converts it.
        assertEquals(2592000, listener.complete.getLong("expires_in"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void smsCodeLoginGivesCode() throws Exception {
        // The scope list goes out space-joined, SMS adds login_type and mobile, and response type
        // CODE makes the dialog read its answer from the query.
        request.login(new ArrayList<>(Arrays.asList("basic", "email")), true, false, OAuthRequestType.SMS,
                OAuthType.CODE, OAuthMediaType.BAIDU, "http://app.example/cb", "13800000000", null, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Uri url = loaded(dialog);
        assertEquals("code", url.getQueryParameter("response_type"));
        assertEquals("basic email", url.getQueryParameter("scope"));
        assertEquals("sms", url.getQueryParameter("login_type"));
        assertEquals("13800000000", url.getQueryParameter("mobile"));

        assertTrue(redirect(dialog, "http://app.example/cb?code=abc&state=" + url.getQueryParameter("state")));
        assertEquals("abc", listener.complete.getString("code"));
    }

    @Test
    public void wrongStateErrorAndCancel() {
        // Three dialogs share one listener, so each assertion reads what the latest flow left in
        // the field.
        redirect(login(OAuthType.CODE, OAuthMediaType.BAIDU, "http://app.example/cb"),
                "http://app.example/cb?code=abc&state=forged");
        assertEquals("state mismatch", listener.error.getMessage());

        redirect(login(OAuthType.OOB, OAuthMediaType.BAIDU, null),
                OAuthConstants.OAUTH_SUCCESS + "#error=access_denied&error_description=denied");
        assertEquals("denied", listener.error.getMessage());

        login(OAuthType.OOB, OAuthMediaType.BAIDU, null).cancel();
        // Dialog.cancel delivers its cancel message through the main looper, so onCancel only runs
        // once the looper is idled.
        shadowOf(getMainLooper()).idle();
        assertTrue(listener.cancelled);
        // None of the three flows completed: the forged state and the error both went to onError.
        assertNull(listener.complete);
    }

    @Test
    public void qqLoginStartsOnPassportPage() {
        Uri url = loaded(login(OAuthType.OOB, OAuthMediaType.QQ, null));
        assertTrue(url.toString().startsWith("https://passport.baidu.com/phoenix/account/startlogin?"));
        assertEquals("15", url.getQueryParameter("type"));
        // getQueryParameter returns the nested authorize URL decoded, so it can be parsed again to
        // read its own parameters.
        Uri authorize = Uri.parse(url.getQueryParameter("u"));
        assertEquals("/oauth/2.0/authorize", authorize.getPath());
        assertEquals("client-id", authorize.getQueryParameter("client_id"));
        // Unlike the BAIDU login in oobLoginGivesToken, the nested authorize URL here has no
        // force_login.
        assertNull(authorize.getQueryParameter("force_login"));
    }

    @Test
    public void registerOpensRegistrationPage() throws Exception {
        request.register(false, false, OAuthRequestType.DEFAULT, OAuthType.OOB, null, null, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Uri url = loaded(dialog);
        assertTrue(url.toString().startsWith("https://wappass.baidu.com/passport/reg?"));
        Uri authorize = Uri.parse(url.getQueryParameter("u"));
        assertEquals("token", authorize.getQueryParameter("response_type"));
        assertEquals("oob", authorize.getQueryParameter("redirect_uri"));
        // The state lives in the nested authorize URL, not in the registration page's own query.
        String state = authorize.getQueryParameter("state");

        redirect(dialog, OAuthConstants.OAUTH_SUCCESS + "#access_token=tok&state=" + state);
        assertEquals("tok", listener.complete.getString("access_token"));
    }

    @Test
    public void slowPageTimesOut() {
        final boolean[] timedOut = {false};
        // Set before login because the dialog copies the timeout when it is built. Resetting it to
        // 0 afterwards leaves this dialog at 1000 ms and leaves later dialogs without a timer.
        request.setTimeOut(1000);
        request.login(false, false, OAuthRequestType.DEFAULT, OAuthType.OOB, OAuthMediaType.BAIDU, null, null,
                () -> timedOut[0] = true, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        request.setTimeOut(0);

        client(dialog).onPageStarted(webView(dialog), "https://openapi.baidu.com/", null);
        // Finishing the first page removes its countdown, so only the one posted by the second
        // start is pending.
        client(dialog).onPageFinished(webView(dialog), "https://openapi.baidu.com/");
        client(dialog).onPageStarted(webView(dialog), "https://openapi.baidu.com/next", null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(timedOut[0]);
        // The timer fires exactly 1000 ms after the second page started, since 999 ms was not
        // enough.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(timedOut[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hideDismissesLoginDialog() {
        Dialog dialog = login(OAuthType.OOB, OAuthMediaType.BAIDU, null);
        assertTrue(dialog.isShowing());
        request.hide();
        assertFalse(dialog.isShowing());
    }
}
