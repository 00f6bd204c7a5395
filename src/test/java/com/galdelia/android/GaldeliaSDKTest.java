package com.galdelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.galdelia.android.stub.TrackingServer;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

public class GaldeliaSDKTest extends GaldeliaTestBase {

    @Test
    public void connectSendsTheSessionThenTheQueuedLoginEvent() {
        GaldeliaSDK sdk = atServer(GaldeliaSDK.getInstance(context, KEY));

        sdk.connect();
        sdk.eventWithName("login");

        List<TrackingServer.Request> events = awaitRequests("/v0/event", 2);
        TrackingServer.Request session = events.get(0);
        TrackingServer.Request login = events.get(1);
        assertFalse(session.params.containsKey("event"));
        assertEquals("login", login.params.get("event"));
        String authorization = "Basic " + Base64.getUrlEncoder().encodeToString(KEY.getBytes(StandardCharsets.UTF_8));
        for (TrackingServer.Request request : events) {
            assertEquals(context.getPackageName(), request.params.get("bundle_id"));
            assertEquals("android", request.params.get("platform"));
            assertEquals(authorization, request.header("Authorization"));
        }
        assertNotNull(session.params.get("session_id"));
        assertEquals(session.params.get("session_id"), login.params.get("session_id"));
    }
}
