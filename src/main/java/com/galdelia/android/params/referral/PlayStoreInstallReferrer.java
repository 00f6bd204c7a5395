/*
 * Gets Play Store install referral data through the Install Referrer library, reached wholly by
 * reflection and a dynamic proxy. getInstallReferrer stores the callback, arms a 5000 ms watchdog
 * and calls startConnection. startConnection builds a client through the factory and registers
 * this object as the listener. The library's setup result arrives in invoke, which cancels the
 * watchdog and passes the response code to callbackExecutor. There, OK reads the URL and
 * timestamps and reports onComplete, while DISCONNECTED or a failed read retries after one second
 * and other codes report onFail. installReferrerLock guards client setup and the received flag,
 * and the two static executors are shared by every instance.
 */
package com.galdelia.android.params.referral;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.galdelia.android.utils.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the InvocationHandler behind the proxy listener, so every listener method the library
 * calls lands in invoke.
 */
public class PlayStoreInstallReferrer implements InvocationHandler {

    private static final String REFERRER_LOG_TAG = "Galdelia";
    private static final int referrerRetryLimit = 3;
    /**
     * Set by getInstallReferrer; each outcome path checks it for null before calling it.
     */
    public PlayStoreAttributionCallback callback;

    private final Context context;
    /**
     * Counts retries, not attempts; the log in startConnection shows it plus one as the attempt
     * number.
     */
    private int referrerRetryCount = 0;

    /**
     * The reflected client, or null; closeInstallReferrerClient ends and clears it, and
     * startConnection replaces it.
     */
    private Object googleInstallReferrerClient;
    private final Object installReferrerLock;
    /**
     * Set only after onComplete has returned; once true, startConnection returns false and retries
     * stop early.
     */
    private boolean installReferrerReceived;

    private static final int REFERRER_TIMEOUT_LIMIT_MS = 5000;
    private ScheduledFuture<?> watchdogTask;

    /**
     * Both executors are static single-thread pools, so callbacks and timeouts from all instances
     * run one at a time in submission order.
     */
    private static final ExecutorService referrerCallbackExecutor = Executors.newSingleThreadExecutor();
    private static final ScheduledExecutorService watchdogExecutor = Executors.newSingleThreadScheduledExecutor();

    private final InstallReferrerClientFactory installReferrerClientFactory;
    private final ExecutorService callbackExecutor;

    public PlayStoreInstallReferrer(final Context context) {
        this(context, new ReflectionInstallReferrerClientFactory(), referrerCallbackExecutor);
    }

    /**
     * Lets the factory and executor be swapped; only the application context is kept, so no
     * shorter-lived context is held.
     */
    PlayStoreInstallReferrer(final Context context, InstallReferrerClientFactory installReferrerClientFactory, ExecutorService callbackExecutor) {
        this.context = context.getApplicationContext();
        this.installReferrerLock = new Object();
        this.installReferrerReceived = false;
        this.installReferrerClientFactory = installReferrerClientFactory;
        this.callbackExecutor = callbackExecutor;
    }

    /***
     * Starts a connection to the Google Play Store to retrieve referral data
     * @param callback The callback executed once the referral has been received
     */
    public boolean getInstallReferrer(PlayStoreAttributionCallback callback) {
        // A null callback returns false before any watchdog or connection is started.
        if (callback == null) {
            Log.e(REFERRER_LOG_TAG, "getInstallReferrer callback is null");
            return false;
        }
        this.callback = callback;

        // The watchdog is armed before connecting, so a setup result that never arrives still ends
        // in onFail after 5000 ms.
        startWatchdog();
        return startConnection();
    }

    /**
     * Returns true only when the library's startConnection was invoked without throwing; the
     * outcome itself comes later through invoke. Returns false when referral data was already
     * received or when the context, client, listener class or proxy cannot be had.
     */
    public boolean startConnection() {
        Log.d(REFERRER_LOG_TAG, "Attempting to retrieve Play Store referral info, attempt " + (referrerRetryCount + 1));
        synchronized (installReferrerLock) {
            // Any earlier client is ended first, so a retry does not leave the previous connection
            // open.
            closeInstallReferrerClient();

            if (installReferrerReceived) {
                return false;
            }

            if (context == null) {
                return false;
            }

            googleInstallReferrerClient = createInstallReferrerClient(context);
            if (googleInstallReferrerClient == null) {
                return false;
            }

            // Class.forName fails when the library is absent from the app, which gives null here
            // and false from startConnection.
            Class installReferrerStateListenerClass = getInstallReferrerStateListenerClass();
            if (installReferrerStateListenerClass == null) {
                return false;
            }

            Object installReferrerStateListenerProxyInstance = createProxyInstallReferrerStateListener(installReferrerStateListenerClass);
            if (installReferrerStateListenerProxyInstance == null) {
                return false;
            }

            return startGoogleInstallReferrerConnection(installReferrerStateListenerClass, installReferrerStateListenerProxyInstance);
        }
    }

    /**
     * Handle the Play Store response
     * @param args index 0 contains the install referral response code integer
     */
    @Override
    public Object invoke(final Object proxy, final Method method, Object[] args) throws Throwable {
        if (method == null) {
            return null;
        }

        String methodName = method.getName();
        if (methodName == null) {
            return null;
        }

        // Proxy passes null args for methods with no parameters, such as
        // onInstallReferrerServiceDisconnected; an empty array keeps the length check below valid.
        if (args == null) {
            args = new Object[]{};
        }

        if (methodName.equals("onInstallReferrerSetupFinished")) {
            // Cancelled on any setup-finished call, even one with unusable arguments, so the
            // timeout cannot fire after it.
            stopWatchdog();
            if (args.length != 1) {
                Log.d(REFERRER_LOG_TAG, "InstallReferrer onInstallReferrerSetupFinished responseCode no result");
                return null;
            }
            Object result = args[0];
            if (!(result instanceof Integer)) {
                Log.d(REFERRER_LOG_TAG, "InstallReferrer onInstallReferrerSetupFinished responseCode not int");
                return null;
            }
            final Integer responseCode = (Integer) result;
            // Handling moves to callbackExecutor, so the reflective reads and any one-second retry
            // sleep run off the thread the library called.
            callbackExecutor.execute(() -> handleGooglePlayReferrerClientResponse(responseCode));

        } else if (methodName.equals("onInstallReferrerServiceDisconnected")) {
            Log.d(REFERRER_LOG_TAG, "InstallReferrer onInstallReferrerServiceDisconnected");
        }
        // The listener methods return void, so null is returned for every method.
        return null;
    }

    /**
     * Turns any exception from the factory into null, which startConnection reports as false.
     */
    private Object createInstallReferrerClient(final Context context) {
        Object installReferrerClient;
        try {
            installReferrerClient = installReferrerClientFactory.create(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return installReferrerClient;
    }

    /**
     * Safe to call repeatedly: it does nothing without a client, logs endConnection errors, and
     * clears the field in either case.
     */
    private void closeInstallReferrerClient() {
        if (googleInstallReferrerClient == null) {
            return;
        }
        try {
            Reflection.runInstanceMethod(googleInstallReferrerClient, "endConnection", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        googleInstallReferrerClient = null;
    }

    private Class getInstallReferrerStateListenerClass() {
        Class installReferrerStateListenerClass;
        try {
            installReferrerStateListenerClass = Class.forName("com.android.installreferrer.api.InstallReferrerStateListener");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return installReferrerStateListenerClass;
    }

    private Object createProxyInstallReferrerStateListener(final Class installReferrerStateListenerClass) {
        Object installReferrerStateListenerProxyInstance = null;
        try {
            // The proxy uses the listener interface's own class loader and routes its calls to
            // this object's invoke.
            installReferrerStateListenerProxyInstance = Proxy.newProxyInstance(installReferrerStateListenerClass.getClassLoader(),
                    new Class[]{installReferrerStateListenerClass}, this);
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        return installReferrerStateListenerProxyInstance;
    }

    private boolean startGoogleInstallReferrerConnection(final Class listenerClass, final Object listenerProxy) {
        try {
            // The explicit parameter type array lets reflection find
            // startConnection(InstallReferrerStateListener).
            Reflection.runInstanceMethod(googleInstallReferrerClient, "startConnection", new Class[]{listenerClass},
                    listenerProxy);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns null when there is no client or the call throws; getReferralData then returns null
     * as well.
     */
    private Object getInstallReferrerDetails() {
        if (googleInstallReferrerClient == null) {
            return null;
        }
        Object installReferrerDetails;
        try {
            installReferrerDetails = Reflection.runInstanceMethod(googleInstallReferrerClient, "getInstallReferrer", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return installReferrerDetails;
    }

    /**
     * The casts expect a String and two Long values; a reflective failure or a null timestamp
     * during unboxing throws, and the caller turns that into a retry.
     */
    private InstallReferrerDetails getReferralData(final Object referrerDetails) throws Exception {
        if (referrerDetails == null) {
            return null;
        }

        String url = (String) Reflection.runInstanceMethod(referrerDetails, "getInstallReferrer", null);
        long clickTimestamp = (Long) Reflection.runInstanceMethod(referrerDetails, "getReferrerClickTimestampSeconds", null);
        long installTimestamp = (Long) Reflection.runInstanceMethod(referrerDetails, "getInstallBeginTimestampSeconds", null);

        // The constructor takes install before click, while onComplete takes click before install.
        return new InstallReferrerDetails(url, installTimestamp, clickTimestamp);
    }

    private void handleGooglePlayReferrerClientResponse(final int response) {
        // A call on the main looper is re-posted to callbackExecutor, so the reflective work and
        // the retry sleep never run on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callbackExecutor.execute(() -> handleGooglePlayReferrerClientResponse(response));

            return;
        }

        Log.d(REFERRER_LOG_TAG, "installReferrer client response: " + response);

        // For example, 0 reads the details, 2 ends the client and reports onFail, and -1 sleeps a
        // second and reconnects.
        switch (response) {
            case GooglePlayInstallReferrerResponse.OK:
                tryExtractReferralDetails();
                break;
            case GooglePlayInstallReferrerResponse.FEATURE_NOT_SUPPORTED:
            case GooglePlayInstallReferrerResponse.SERVICE_UNAVAILABLE:
            case GooglePlayInstallReferrerResponse.DEVELOPER_ERROR:
                closeInstallReferrerClient();
                if (callback != null) {
                    callback.onFail();
                }
                break;
            case GooglePlayInstallReferrerResponse.DISCONNECTED:
                retryGoogleInstallClientConnection();
                break;
            // Other codes, such as the library's PERMISSION_ERROR (4), fail and close the client.
            default:
                closeInstallReferrerClient();
                if (callback != null) {
                    callback.onFail();
                }
                break;
        }
    }

    private void tryExtractReferralDetails() {
        try {
            // When the details call returns null, getReferralData also returns null, and reading
            // details.url throws NullPointerException; the catch below then retries.
            InstallReferrerDetails details = getReferralData(getInstallReferrerDetails());

            // An exception thrown by onComplete also reaches the catch below and leads to a retry,
            // because the flag is not yet set.
            if (callback != null) {
                callback.onComplete(details.url, details.clickTimestamp, details.installTimestamp);
            }

            Log.d(REFERRER_LOG_TAG, "installReferrer: " + details.url);
            Log.d(REFERRER_LOG_TAG, "clickTime: " + details.clickTimestamp);
            Log.d(REFERRER_LOG_TAG, "installBeginTime: " + details.installTimestamp);

            // The flag is set under the lock, so a startConnection running at the same time sees
            // it.
            synchronized (installReferrerLock) {
                installReferrerReceived = true;
            }
            closeInstallReferrerClient();
        } catch (Exception e) {
            retryGoogleInstallClientConnection();
        }
    }

    private void retryGoogleInstallClientConnection() {
        // Referral data already delivered means no retry and no onFail.
        synchronized (installReferrerLock) {
            if (installReferrerReceived) {
                return;
            }
        }

        // The count is never reset. Retries run while it is 1 to 3 and stop at 4, so there are at
        // most four connection attempts in total; then the callback gets onFail and the last
        // client is ended.
        referrerRetryCount++;
        if (referrerRetryCount > referrerRetryLimit) {
            closeInstallReferrerClient();
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        try {
            // This blocks the calling thread for one second, which in the response path is the
            // shared callback executor. An interrupt is logged only, with no further attempt and
            // no onFail.
            Thread.sleep(1000);
            startConnection();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A Play Store response codes wrapper
     */
    static class GooglePlayInstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
        public static final int DISCONNECTED = -1;
    }

    /**
     * onComplete receives the URL, then the click timestamp, then the install-begin timestamp, as
     * read from the library's Seconds getters.
     */
    public interface PlayStoreAttributionCallback {
        void onComplete(String url, long clickTimestamp, long installTimestamp);

        void onFail();
    }

    /**
     * Source of the library client; the package-private constructor accepts other implementations.
     */
    interface InstallReferrerClientFactory {
        Object create(Context context) throws Exception;
    }

    static class ReflectionInstallReferrerClientFactory implements InstallReferrerClientFactory {
        @Override
        public Object create(Context context) throws Exception {
            // Calls the static InstallReferrerClient.newBuilder(Context) and then build() on the
            // result, both by reflection.
            Object builder = Reflection.runStaticMethod("com.android.installreferrer.api.InstallReferrerClient",
                    "newBuilder",
                    new Class[]{Context.class}, context);
            return Reflection.runInstanceMethod(builder, "build", null);
        }
    }

    /**
     * Any earlier watchdog is cancelled first, so only one timeout is pending per instance.
     */
    private void startWatchdog() {
        stopWatchdog();
        watchdogTask = watchdogExecutor.schedule(() -> {
            Log.w(REFERRER_LOG_TAG, "PlayStoreInstallReferrer connection timeout reached");
            if (callback != null) {
                callback.onFail();
            }
            closeInstallReferrerClient();
        }, REFERRER_TIMEOUT_LIMIT_MS, TimeUnit.MILLISECONDS);
    }

    private void stopWatchdog() {
        if (watchdogTask != null) {
            // cancel(false) stops a pending timeout but does not interrupt one that is already
            // running.
            watchdogTask.cancel(false);
            watchdogTask = null;
        }
    }
}
