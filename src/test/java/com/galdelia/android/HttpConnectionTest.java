package com.galdelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import com.galdelia.android.stub.TrackingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// A plain Application: the app's own one would start the SDK with its own key.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpConnectionTest {
    private TrackingServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final HttpConnection http = new HttpConnection();

    @Before
    public void startServer() throws Exception {
        server = new TrackingServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void theStatusDecidesSuccessAndWhetherToRetryLater() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("event", "level up & more");
        params.put("customer_user_id", null);
        Map<String, String> headers = Collections.singletonMap("Authorization", "Basic a2V5");
        String url = server.baseUrl() + "/v0/event";

        assertResult(true, false, http.connectWithRetryCheck(url, params, headers, context));
        TrackingServer.Request sent = server.requests().get(0);
        assertEquals("POST", sent.method);
        assertEquals(Collections.singletonMap("event", "level up & more"), sent.params);
        assertEquals("Basic a2V5", sent.header("Authorization"));

        server.setStatus(503);
        assertResult(false, true, http.connectWithRetryCheck(url, params, headers, context));
        server.setStatus(429);
        assertResult(false, true, http.connectWithRetryCheck(url, params, headers, context));
        server.setStatus(400);
        assertResult(false, false, http.connectWithRetryCheck(url, params, headers, context));
        assertFalse(http.connect(url, params, headers, context));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/v0/event";
        assertResult(false, true, http.connectWithRetryCheck(unreachable, params, headers, context));
    }

    @Test
    public void getUserReturnsTheBodyOnlyOnSuccess() {
        server.setUserResponse("{\"ad_network\":\"network-a\"}");
        String url = server.baseUrl() + "/v0/user";
        Map<String, String> params = Collections.singletonMap("api_key", "key");

        assertEquals("{\"ad_network\":\"network-a\"}", http.getUser(url, params, context));
        assertEquals("key", server.requests("/v0/user").get(0).params.get("api_key"));
        server.setStatus(500);
        assertNull(http.getUser(url, params, context));
    }

    private static void assertResult(boolean success, boolean retryLater, Pair<Boolean, Boolean> result) {
        assertEquals(success, result.first);
        assertEquals(retryLater, result.second);
    }
}
