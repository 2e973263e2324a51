/*
 * Turns a client id and a nonce into a 16-byte MD5 digest for SMS sign-in; the same pair always
 * gives the same bytes. The result is raw bytes, so the caller encodes it.
 */
package com.baidu.restapi.oauth_temp;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The one-key hash of the SMS sign-in, written in Java; no native library ships.
 */
public class OAuthSMSJni {

    /**
     * MD5 digest of the UTF-8 bytes of "clientId#nonce"; the token request sends it Base64-encoded
     * as session.
     */
    public static byte[] getOneKeyHashNative(Context context, String nonce, String clientId) {
        try {
            return MessageDigest.getInstance("MD5").digest((clientId + "#" + nonce).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
