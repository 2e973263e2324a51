/*
 * Checks single sign-on without a working client app. authorizeSSO falls back to the web dialog,
 * and onActivityResult turns the client's answer into a listener call and a stored session.
 */
package com.baidu.restapi.oauth_temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SingleSignOnTest extends OAuthTestBase {

    private Dialog ssoFallsBackToDialog() {
        assertFalse(request.isBaiduValid());
        assertFalse(request.isBaiduSupportedAutoLogin());
        request.authorizeSSO(new RecordingListener());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no valid client, authorizeSSO opens the web dialog instead.
        assertTrue(dialog instanceof OAuthDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void withoutValidClientOpensDialog() {
        Dialog noClient = ssoFallsBackToDialog();

        PackageInfo client = new PackageInfo();
        client.packageName = "com.baidu.searchbox";
        client.versionName = "6.0";
        client.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        // Installs a package under that name with arbitrary signature bytes. It still fails both
        // checks, so a second, new dialog opens.
        shadowOf(activity.getPackageManager()).installPackage(client);
        assertNotSame(noClient, ssoFallsBackToDialog());
    }

    @Test
    public void clientResultReachesListener() throws Exception {
        // The listener that authorizeSSO keeps before it starts a client whose signature matches.
        RecordingListener listener = new RecordingListener();
        Field field = OAuthTokenRequest.class.getDeclaredField("mListener");
        field.setAccessible(true);
        field.set(request, listener);

        JSONObject session = new JSONObject().put("access_token", "token").put("expires_in", 2592000)
                .put("session_key", "key").put("session_secret", "secret");
        // The session extra is both reported and saved, as getOAuthSession shows. Codes 8888, 8889
        // and 8890 are each accepted.
        request.onActivityResult(8888, Activity.RESULT_OK, new Intent().putExtra("ssosession", session.toString()));
        assertEquals("token", listener.complete.getString("access_token"));
        assertEquals("token", request.getOAuthSession().getAccessToken());

        request.onActivityResult(8889, Activity.RESULT_OK,
                new Intent().putExtra("error", "{\"errorCode\":30,\"errorMsg\":\"denied\"}"));
        assertEquals(30, listener.error.getErrorCode());
        assertEquals("denied", listener.error.getMessage());

        // A cancelled result with no Intent reaches onCancel.
        request.onActivityResult(8890, Activity.RESULT_CANCELED, null);
        assertTrue(listener.cancelled);
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyClientIdIsRefused() throws Exception {
        // setUpRequest already made an instance, so it is cleared first to let the empty id reach
        // a new getInstance.
        resetInstance();
        OAuthTokenRequest.getInstance("", activity);
    }
}
