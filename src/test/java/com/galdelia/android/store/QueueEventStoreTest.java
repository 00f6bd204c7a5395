package com.galdelia.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

// A plain Application: the app's own one would start the SDK with its own key.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueueEventStoreTest {

    @Test
    public void cachedRequestRoundTripsThroughRoomAndIsFoundByItsParams() throws Exception {
        GaldeliaDatasource datasource = new GaldeliaDatasource(RuntimeEnvironment.getApplication());
        Map<String, String> params = new HashMap<>();
        params.put("event", "login");
        params.put("session_id", "s-1");
        QueueEvent recent = event(params, new Date(), "/v0/event");
        QueueEvent weekOld = event(new HashMap<>(params), new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000), "/v0/purchase");
        weekOld.getParams().put("session_id", "s-0");
        datasource.insertEvent(recent);
        datasource.insertEvent(weekOld);

        assertEquals(1, load(callback -> datasource.getEventWithParams(params, callback)).size());
        List<QueueEvent> stored = load(datasource::getAllEvents);
        assertEquals(1, stored.size());
        QueueEvent back = stored.get(0);
        assertEquals(params, back.getParams());
        assertEquals(recent.getDate(), back.getDate());
        assertEquals("/v0/event", back.getEndpoint());

        datasource.deleteEvent(back);
        assertTrue(load(datasource::getAllEvents).isEmpty());
        assertTrue(load(callback -> datasource.getEventWithParams(weekOld.getParams(), callback)).isEmpty());
    }

    private static QueueEvent event(Map<String, String> params, Date date, String endpoint) {
        QueueEvent event = new QueueEvent();
        event.setParams(params);
        event.setDate(date);
        event.setEndpoint(endpoint);
        return event;
    }

    /** Runs a query of the datasource and waits for the rows it hands to its callback. */
    private static List<QueueEvent> load(Consumer<GaldeliaDatasource.GaldeliaCallback> query) throws Exception {
        CompletableFuture<List<QueueEvent>> result = new CompletableFuture<>();
        query.accept(result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }
}
