/*
 * Drives PlayStoreInstallReferrer with clients handed in through a factory. PublicClient wraps the
 * real installreferrer client, whose binding Robolectric answers with a stubbed store service.
 * AnsweringClient replies to each connection with one fixed response code. fetch builds a
 * referrer, passes it a callback, and pumps the main looper until the callback completes a future
 * with either the referral text or "fail".
 */
package com.galdelia.android.params.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Play Store referral through the real installreferrer client, with the Play Store's referrer
 * service answered inside Robolectric. The client is handed over through the factory: the JVM's
 * reflection refuses calls into the library's package-private client class (ART allows them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayStoreInstallReferrerTest {
    /**
     * The Robolectric application serves as the context for both the package manager setup and the
     * referrer.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theReferralComesFromThePlayStoreServiceAndFailsAtOnceWithoutIt() throws Exception {
        // No store package or service is registered yet, so this first fetch must end in onFail.
        assertEquals("fail", fetch());

        // Registers the store's package, its referrer service component and the intent filter the
        // client binds with, so that bind resolves to this component.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo vending = new PackageInfo();
        vending.packageName = service.getPackageName();
        vending.versionCode = 80837300;
        shadowOf(context.getPackageManager()).installPackage(vending);
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // These three values are what the stubbed service hands back and what the second fetch
        // must read.
        Bundle answer = new Bundle();
        answer.putString("install_referrer", "utm_source=play");
        answer.putLong("referrer_click_timestamp_seconds", 11);
        answer.putLong("install_begin_timestamp_seconds", 22);
        // Robolectric returns this stub to the bind for that component. Its c override ignores the
        // request bundle and returns the prepared answer every time.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                return answer;
            }
        });

        // The callback joins url, click timestamp and install timestamp with spaces, so
        // utm_source=play, 11 and 22 read back as this string.
        assertEquals("utm_source=play 11 22", fetch());
    }

    @Test
    public void aStoreThatKeepsDisconnectingOrRefusesTheBindingFailsAndIsLetGo() throws Exception {
        // Each code is a connection that never becomes usable. The referrer must report failure
        // and close every connection it started.
        for (int code : new int[]{InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED,
                InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR}) {
            AnsweringClient client = new AnsweringClient(code);
            assertEquals("fail", fetch(c -> client));
            // open is startConnection calls minus endConnection calls, so zero means the referrer
            // released what it opened.
            assertEquals(0, client.open.get());
        }
    }

    private String fetch() throws Exception {
        // The default fetch builds the library's real client for the given context and wraps it.
        return fetch(c -> new PublicClient(InstallReferrerClient.newBuilder(c).build()));
    }

    private String fetch(PlayStoreInstallReferrer.InstallReferrerClientFactory clients) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        // Each fetch gets a new referrer and a new single-thread executor, so no state carries
        // over between the two fetches of a test.
        PlayStoreInstallReferrer referrer = new PlayStoreInstallReferrer(context, clients, Executors.newSingleThreadExecutor());
        // The call itself must return true; the answer arrives later through one of the two
        // callback methods, which complete the future.
        assertTrue(referrer.getInstallReferrer(new PlayStoreInstallReferrer.PlayStoreAttributionCallback() {
            @Override
            public void onComplete(String url, long clickTimestamp, long installTimestamp) {
                result.complete(url + " " + clickTimestamp + " " + installTimestamp);
            }

            @Override
            public void onFail() {
                result.complete("fail");
            }
        }));
        // Polls for up to six seconds, idling the main looper each round so anything posted there
        // runs. The short sleep gives the executor thread time between rounds.
        long deadline = System.currentTimeMillis() + 6000;
        while (!result.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If neither callback fired before the deadline, the result reads "no answer", which fails
        // the test's comparisons.
        return result.getNow("no answer");
    }

    /** A client whose store answers every connection with one response code. */
    public static class AnsweringClient {
        /**
         * The response code reported for every connection this client is asked to start.
         */
        private final int code;
        /**
         * Started minus ended connections, read by the test after each fetch.
         */
        private final AtomicInteger open = new AtomicInteger();

        AnsweringClient(int code) {
            this.code = code;
        }

        public void startConnection(InstallReferrerStateListener listener) {
            open.incrementAndGet();
            // The setup result is reported synchronously, inside startConnection, before it
            // returns.
            listener.onInstallReferrerSetupFinished(code);
        }

        public void endConnection() {
            open.decrementAndGet();
        }
    }

    /** The library's client under a public class. */
    public static class PublicClient {
        private final InstallReferrerClient client;

        PublicClient(InstallReferrerClient client) {
            this.client = client;
        }

        /**
         * Each method forwards unchanged to the wrapped library client.
         */
        public void startConnection(InstallReferrerStateListener listener) {
            client.startConnection(listener);
        }

        public void endConnection() {
            client.endConnection();
        }

        public ReferrerDetails getInstallReferrer() throws RemoteException {
            return client.getInstallReferrer();
        }
    }
}
