/*
 * Saves a session JSON through OAuthTokenRequest and reads it back as an OAuthSession. It checks
 * expiry, removal, and that incomplete JSON leaves no token behind.
 */
package com.baidu.restapi.oauth_temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class StoredSessionTest extends OAuthTestBase {

    private static JSONObject session(long expire) throws Exception {
        return new JSONObject().put("access_token", "token").put("expires_in", expire)
                .put("session_key", "key").put("session_secret", "secret");
    }

    @Test
    public void savesReadsAndRemovesSession() throws Exception {
        // Taken before save, so the stored expiry, save time plus 3600 seconds, can only equal or
        // exceed it; hence >=.
        long expire = System.currentTimeMillis() / 1000 + 3600;
        request.save(session(3600));

        OAuthSession stored = request.getOAuthSession();
        assertEquals("token", stored.getAccessToken());
        assertTrue(stored.getExpireDate() >= expire);
        assertEquals("key", stored.getSessionKey());
        assertEquals("secret", stored.getSessionSecret());
        assertFalse(stored.isExpire());

        request.remove();
        assertEquals("", request.getOAuthSession().getAccessToken());
        assertEquals(0, request.getOAuthSession().getExpireDate());
    }

    @Test
    public void pastExpiryAndIncompleteJson() throws Exception {
        // A negative expires_in counts as already expired.
        assertTrue(new OAuthSession(session(-1)).isExpire());

        JSONObject incomplete = session(1);
        incomplete.remove("session_secret");
        // Without session_secret, nothing usable is stored, and the token reads back empty.
        request.save(incomplete);
        assertEquals("", request.getOAuthSession().getAccessToken());
    }
}
