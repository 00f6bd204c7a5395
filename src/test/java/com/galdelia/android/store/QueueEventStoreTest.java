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

    /** The SDK's replay reads the cache through getAllEvents, which leaves out and purges requests over a week old. */
    @Test
    public void requestsOverAWeekOldAreNotReplayedAndArePurged() throws Exception {
        GaldeliaDatasource datasource = new GaldeliaDatasource(RuntimeEnvironment.getApplication());
        Map<String, String> params = new HashMap<>();
        params.put("event", "login");
        QueueEvent weekOld = new QueueEvent();
        weekOld.setParams(params);
        weekOld.setDate(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        weekOld.setEndpoint("/v0/event");
        datasource.insertEvent(weekOld);
        assertEquals(1, load(callback -> datasource.getEventWithParams(params, callback)).size());

        assertTrue(load(datasource::getAllEvents).isEmpty());
        assertTrue(load(callback -> datasource.getEventWithParams(params, callback)).isEmpty());
    }

    /** Runs a query of the datasource and waits for the rows it hands to its callback. */
    private static List<QueueEvent> load(Consumer<GaldeliaDatasource.GaldeliaCallback> query) throws Exception {
        CompletableFuture<List<QueueEvent>> result = new CompletableFuture<>();
        query.accept(result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }
}
