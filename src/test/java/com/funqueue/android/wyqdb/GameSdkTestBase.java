package com.funqueue.android.wyqdb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talvemex.fqgamesdk.config.EnvironmentUrls;
import com.talvemex.fqgamesdk.stub.GameServer;
import com.talvemex.fqgamesdk.utils.AppUtils;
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
        set(RetrofitUtils.class, "sInstance", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays the host's part for the next activity the app has started: creates and resumes it (null when none). */
    protected static Activity startNext() {
        return startNext(activity -> { });
    }

    /** As startNext(), handing the activity to shown once it is created, before it resumes. */
    protected static Activity startNext(Consumer<Activity> shown) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).create();
        shown.accept(controller.get());
        Activity activity = controller.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Plays the host's part until the app has started an activity of that type, and returns it. */
    protected static <T extends Activity> T startUntil(Class<T> type) {
        Activity[] page = new Activity[1];
        waitFor(() -> type.isInstance(page[0]) || type.isInstance(page[0] = startNext()));
        return type.cast(page[0]);
    }

    /** Starts every activity the app has started, in order, and returns the last one (null when none). */
    protected static Activity followStartedActivities() {
        Activity last = null;
        for (Activity next = startNext(); next != null; next = startNext()) {
            last = next;
        }
        return last;
    }

    /** A field of one of the app's classes, made accessible for a test to read or reset. */
    public static Field field(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a static field of one of the app's classes. */
    public static void set(Class<?> type, String name, Object value) throws IllegalAccessException {
        field(type, name).set(null, value);
    }

    /** A string resource of the app, by name. */
    protected static String string(String name) {
        return AppUtils.getString(AppUtils.getResourceId(name, "string"));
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
