package com.galdelia.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.funqueue.android.wyqdb.GameSdkTestBase;
import com.galdelia.android.config.SDKConfig;
import com.galdelia.android.config.SDKConfigKeys;
import com.galdelia.android.stub.TrackingServer;
import com.galdelia.android.store.QueueEventDatabase;
import com.galdelia.android.store.SharedPrefsStore;
import com.galdelia.android.userprofile.UserProfileManager;
import com.galdelia.android.utils.GaldeliaUtils;
import com.galdelia.android.utils.StoreAttribution;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the attribution SDK tests: the process-wide SDK state reset, a fresh tracking
 * stand-in, and a Play Store referral saved as if fetched on an earlier launch (on the JVM the
 * reflective Play client call is refused, so a fresh fetch would wait out the 5 s watchdog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class GaldeliaTestBase {
    protected static final String KEY = "test-api-key";
    protected final Context context = RuntimeEnvironment.getApplication();
    protected TrackingServer server;

    @Before
    public void resetSdk() throws Exception {
        server = new TrackingServer();
        GameSdkTestBase.set(GaldeliaSDK.class, "galdeliaSDK", null);
        GameSdkTestBase.set(UserProfileManager.class, "instance", null);
        GameSdkTestBase.set(QueueEventDatabase.class, "INSTANCE", null);
        GameSdkTestBase.set(GaldeliaUtils.class, "async", null);
        GameSdkTestBase.set(GaldeliaSDK.class, "appStoreType", null);
        for (String flag : new String[]{"connectSent", "deepLinkSent"}) {
            ((AtomicBoolean) GameSdkTestBase.field(GaldeliaSDK.class, flag).get(null)).set(false);
        }
        GaldeliaSDK.wrapperVersion = "";
        new SharedPrefsStore(context).remove("galdeliaInstallReferrerSent");
        new StoreAttribution(StoreAttribution.Store.PlayStore, "utm_source=earlier", 100, 200)
                .save(new SharedPrefsStore(context));
    }

    /** Lets a pending connect finish here rather than in the next test. */
    @After
    public void stopServer() throws Exception {
        GaldeliaSDK sdk = (GaldeliaSDK) GameSdkTestBase.field(GaldeliaSDK.class, "galdeliaSDK").get(null);
        if (sdk != null) {
            waitFor(() -> field(sdk, "connectTask") == null);
        }
        server.close();
    }

    /** Points a new instance at the stand-in. */
    protected GaldeliaSDK atServer(GaldeliaSDK sdk) {
        ((SDKConfig) field(sdk, "config")).set(SDKConfigKeys.GaldeliaConfigKeyBaseHost, server.baseUrl());
        return sdk;
    }

    /** A connected instance: getInstance, connect, and the session request received. */
    protected GaldeliaSDK connected() throws InterruptedException {
        GaldeliaSDK sdk = atServer(GaldeliaSDK.getInstance(context, KEY));
        sdk.connect();
        awaitRequests("/v0/event", 1);
        waitFor(() -> field(sdk, "connectTask") == null);
        return sdk;
    }

    /** A private field of the SDK. */
    protected static Object field(GaldeliaSDK sdk, String name) {
        try {
            return GameSdkTestBase.field(GaldeliaSDK.class, name).get(sdk);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (where the SDK's tasks finish) until the requests have arrived. */
    protected List<TrackingServer.Request> awaitRequests(String path, int count) {
        waitFor(() -> server.requests(path).size() >= count);
        List<TrackingServer.Request> requests = server.requests(path);
        assertEquals("requests on " + path + ": " + server.requests(), count, requests.size());
        return requests;
    }

    /** Runs the main looper until done holds (see GameSdkTestBase). */
    protected static void waitFor(BooleanSupplier done) {
        GameSdkTestBase.waitFor(done);
    }

}
