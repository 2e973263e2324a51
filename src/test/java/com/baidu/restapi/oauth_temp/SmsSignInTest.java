/*
 * Runs SMS sign-in against the server object started before each test at SERVER. First the status
 * request gives the gateway number; then the SMS text is sent there through SmsManager, which
 * Robolectric records. After generateCallBack, the token request completes the listener. Replies
 * come on other threads, so each step waits with await.
 */
package com.baidu.restapi.oauth_temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Arrays;

import oauthserver.SmsServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

/** Against the stand-in of the server's SMS endpoints, where the "oauth.server" setting points. */
public class SmsSignInTest extends OAuthTestBase {

    private SmsServerStandIn server;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void startServer() throws Exception {
        // Started at SERVER, so the code's requests to OAuthConstants URLs reach it. "1065" is the
        // gateway number the sent SMS goes to.
        server = new SmsServerStandIn(OAuthConstants.SERVER, "1065", 2000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void smsSignInEndToEnd() throws Exception {
        // The nonce is made before authorizationSMS, and the SMS text carries it and the client id
        // in braces.
        String nonce = request.generateNonce();
        request.authorizationSMS(new ArrayList<>(Arrays.asList("basic")), true, listener);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The SMS is only sent once the status reply arrives from another thread, so the test
        // waits for Robolectric's record of it.
        await(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("1065", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("oauth#1#{client-id}#{" + nonce + "}", sms.getLastSentTextMessageParams().getText());

        RecordingListener callback = new RecordingListener();
        request.generateCallBack(callback);
        // Both callback and listener must complete; tokenWithoutCallbackFails shows the token
        // request failing without this step.
        await(() -> callback.complete != null && listener.complete != null);
        assertEquals("basic", listener.complete.getString("scope"));
        assertTrue(listener.complete.getString("access_token").length() > 0);

        // The gateway number is cached: no second status request.
        RecordingListener again = new RecordingListener();
        request.authorizationSMS(null, false, again);
        await(() -> again.complete != null);
        assertEquals(1, server.getStatusRequests());
    }

    @Test
    public void statusErrorsReachListener() throws Exception {
        server.setGatewayNo(null);
        request.authorizationSMS(null, true, listener);
        await(() -> listener.error != null);
        assertEquals("smsgateway not avaliable", listener.error.getMessage());

        server.setStatusError("21");
        RecordingListener failed = new RecordingListener();
        request.authorizationSMS(null, true, failed);
        await(() -> failed.error != null);
        // The status error becomes the exception's error code, 21 here.
        assertEquals(21, failed.error.getErrorCode());

        server.setStatusError(null);
        server.setGatewayNo("1065");
        RecordingListener noNonce = new RecordingListener();
        // There is no generateNonce in this test, so after a good status the flow stops on the
        // missing nonce.
        request.authorizationSMS(null, false, noNonce);
        await(() -> noNonce.error != null);
        assertEquals("nonce can't be none", noNonce.error.getMessage());
    }

    @Test
    public void tokenWithoutCallbackFails() throws Exception {
        request.generateNonce();
        request.authorizationSMS(null, false, listener);
        await(() -> listener.error != null);
        // A nonce exists, but generateCallBack never ran, so the server has no SMS for this
        // session.
        assertTrue(listener.error.getMessage().contains("no sms for this session"));
    }
}
