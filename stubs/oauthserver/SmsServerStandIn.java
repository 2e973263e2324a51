/*
 * Stand-in for the OAuth server's SMS endpoints, which can't be had here: the gateway status,
 * the SMS callback and the token request of grant type sms, on a loopback port, for tests.
 * OAuthConstants reaches it through the system property "oauth.server".
 */
package oauthserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SmsServerStandIn {

    private final HttpServer mServer;
    private final long mHoldMillis;
    private final Map<String, Set<String>> mNonces = new HashMap<>();
    private volatile String mGatewayNo;
    private volatile String mStatusError;
    private volatile int mStatusRequests;

    /** Serves on the port of the URL; a token request waits at most holdMillis for its callback. */
    public SmsServerStandIn(String url, String gatewayNo, long holdMillis) throws IOException {
        mGatewayNo = gatewayNo;
        mHoldMillis = holdMillis;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", java.net.URI.create(url).getPort()), 0);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
        mServer.createContext("/oauth/2.0/sms/status", this::status);
        mServer.createContext("/oauth/2.0/sms/callback", this::callback);
        mServer.createContext("/oauth/2.0/token", this::token);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        ((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
    }

    /** null: the gateway is not available. */
    public void setGatewayNo(String gatewayNo) {
        mGatewayNo = gatewayNo;
    }

    /** A status error code that the status request answers with, or null. */
    public void setStatusError(String code) {
        mStatusError = code;
    }

    public int getStatusRequests() {
        return mStatusRequests;
    }

    private void status(HttpExchange exchange) throws IOException {
        mStatusRequests++;
        if (mStatusError != null) {
            answer(exchange, 200, "{\"error\":\"" + mStatusError + "\",\"error_description\":\"sms gateway failed\"}");
        } else if (mGatewayNo == null) {
            answer(exchange, 200, "{\"available\":0,\"gatewayno\":\"\"}");
        } else {
            answer(exchange, 200, "{\"available\":1,\"gatewayno\":\"" + mGatewayNo + "\"}");
        }
    }

    // msgContent: oauth#123#{client}#{nonce}, from the gateway number
    private void callback(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String[] parts = String.valueOf(form.get("msgContent")).split("#");
        if (!String.valueOf(form.get("phone")).equals(mGatewayNo) || parts.length != 4 || !"oauth".equals(parts[0])) {
            answer(exchange, 200, "{\"error_code\":100,\"error_msg\":\"invalid sms\"}");
            return;
        }
        synchronized (mNonces) {
            mNonces.computeIfAbsent(parts[2], k -> new HashSet<>()).add(parts[3]);
            mNonces.notifyAll();
        }
        answer(exchange, 200, "{\"result\":\"ok\"}");
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String client = form.get("client_id");
        String session = form.get("session");
        boolean found = false;
        long end = System.currentTimeMillis() + mHoldMillis;
        synchronized (mNonces) {
            // Only grant type sms is served: any other grant type skips the wait and always gets
            // invalid_grant, whereas the real token endpoint also serves standard OAuth 2.0 grants
            // such as authorization_code and refresh_token.
            while ("sms".equals(form.get("grant_type")) && !(found = hasNonce(client, session))
                    && System.currentTimeMillis() < end) {
                try {
                    mNonces.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (!found) {
            answer(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"no sms for this session\"}");
            return;
        }
        String scope = form.get("scope") == null ? "basic" : form.get("scope");
        answer(exchange, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":2592000,"
                + "\"session_key\":\"" + UUID.randomUUID() + "\",\"session_secret\":\""
                + Long.toHexString(new SecureRandom().nextLong()) + "\",\"scope\":\"" + scope + "\"}");
    }

    private boolean hasNonce(String client, String session) {
        for (String nonce : mNonces.getOrDefault(client, new HashSet<>())) {
            try {
                byte[] hash = MessageDigest.getInstance("MD5").digest((client + "#" + nonce).getBytes(StandardCharsets.UTF_8));
                if (Base64.getEncoder().encodeToString(hash).equals(session)) {
                    return true;
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
