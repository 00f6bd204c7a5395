package com.galdelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.galdelia.android.config.SDKConfigKeys;
import com.galdelia.android.stub.TrackingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

// A plain Application: the app's own one would start the SDK with its own key.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GaldeliaSDKTest {
    private TrackingServer server;

    @Before
    public void startServer() throws Exception {
        server = new TrackingServer();
        // The instance and the connected flag are process-wide: another test (or the app's own
        // Application) may have set them in this JVM already.
        Field instance = GaldeliaSDK.class.getDeclaredField("galdeliaSDK");
        instance.setAccessible(true);
        instance.set(null, null);
        Field connectSent = GaldeliaSDK.class.getDeclaredField("connectSent");
        connectSent.setAccessible(true);
        ((AtomicBoolean) connectSent.get(null)).set(false);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void connectSendsTheSessionThenTheQueuedLoginEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GaldeliaSDK sdk = GaldeliaSDK.getInstance(context, "test-api-key");
        sdk.config.set(SDKConfigKeys.GaldeliaConfigKeyBaseHost, server.baseUrl());

        sdk.connect();
        sdk.eventWithName("login");

        List<TrackingServer.Request> events = awaitRequests("/v0/event", 2);
        TrackingServer.Request session = events.get(0);
        TrackingServer.Request login = events.get(1);
        assertFalse(session.params.containsKey("event"));
        assertEquals("login", login.params.get("event"));
        String authorization = "Basic " + Base64.getUrlEncoder().encodeToString("test-api-key".getBytes(StandardCharsets.UTF_8));
        for (TrackingServer.Request request : events) {
            assertEquals(context.getPackageName(), request.params.get("bundle_id"));
            assertEquals("android", request.params.get("platform"));
            assertEquals(authorization, request.header("Authorization"));
        }
        assertNotNull(session.params.get("session_id"));
        assertEquals(session.params.get("session_id"), login.params.get("session_id"));
    }

    /** Runs the main looper (where the SDK's tasks finish) until the requests have arrived. */
    private List<TrackingServer.Request> awaitRequests(String path, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (server.requests(path).size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<TrackingServer.Request> requests = server.requests(path);
        assertEquals("requests on " + path + ": " + server.requests(), count, requests.size());
        return requests;
    }
}
