package com.funqueue.android.wyqdb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talvemex.fqgamesdk.config.EnvironmentUrls;
import com.talvemex.fqgamesdk.stub.GameServer;
import com.talvemex.fqgamesdk.utils.IpRegionChecker;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Shared set-up of the game SDK tests: a fresh game-server stand-in per test, and a wait on the main looper. */
public abstract class GameSdkTestBase {
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(0);
        EnvironmentUrls.baseUrl = server.baseUrl();
        // The public-IP lookup before the ads start asks this machine (no answer leaves ads on).
        IpRegionChecker.publicIpUrl = server.baseUrl() + "cityjson";
        // RetrofitUtils keeps the base URL of its first use for the life of the process.
        Field instance = RetrofitUtils.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays the host's part for the next activity the app has started: creates and resumes it (null when none). */
    protected static Activity startNext() throws ClassNotFoundException {
        return startNext(activity -> { });
    }

    /** As startNext(), handing the activity to shown once it is created, before it resumes. */
    protected static Activity startNext(Consumer<Activity> shown) throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).create();
        shown.accept(controller.get());
        Activity activity = controller.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts every activity the app has started, in order, and returns the last one (null when none). */
    protected static Activity followStartedActivities() throws ClassNotFoundException {
        Activity last = null;
        for (Activity next = startNext(); next != null; next = startNext()) {
            last = next;
        }
        return last;
    }

    /** Runs the main looper until done holds, or fails after thirty seconds (a loaded machine starts slowly). */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
