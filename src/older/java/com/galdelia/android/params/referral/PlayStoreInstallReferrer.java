/*
 * Fetches Play Install Referrer data by driving the com.android.installreferrer client through
 * reflection, so the library is resolved only at run time. getInstallReferrer saves the callback
 * and calls startConnection, which builds a client, hands it a dynamic proxy of the state listener
 * whose calls come back to invoke, and starts the connection. The setup response code then leads
 * to one of three paths: read the details and call onComplete, sleep a second and reconnect, or
 * end the client with onFail. installReferrerLock orders client replacement against the received
 * flag, which blocks further connections after a successful read.
 */
package com.galdelia.android.params.referral;

import android.content.Context;
import android.util.Log;

import com.galdelia.android.utils.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The retry count and received flag are never reset, so a reused instance keeps both.
 */
public class PlayStoreInstallReferrer implements InvocationHandler {
    // Limits
    private static final int referrerRetryLimit = 3;

    // References
    private final Context context;
    private final Object installReferrerLock;

    // Providers
    public PlayStoreAttributionCallback callback;
    /**
     * Null whenever no connection is live; each attempt replaces it.
     */
    private Object googleInstallReferrerClient;

    // State
    private boolean installReferrerReceived;
    /**
     * startConnection logs this count plus one, so the first attempt reads "attempt 1" and the
     * last retry "attempt 4".
     */
    private int referrerRetryCount = 0;

    // Tags
    private final static String REFERRER_LOG_TAG = "Galdelia";


    public PlayStoreInstallReferrer(Context context) {
        // Keeps the application context, so a passed Activity is not held by this object.
        this.context = context.getApplicationContext();
        this.installReferrerLock = new Object();
        this.installReferrerReceived = false;
    }


    // Public methods
    public boolean getInstallReferrer(PlayStoreAttributionCallback callback) {
        // A null callback returns false without connecting. Otherwise the result reports only
        // whether the connection request was issued.
        if (callback == null) {
            Log.e(REFERRER_LOG_TAG, "getInstallReferrer callback is null");
            return false;
        }

        this.callback = callback;
        return startConnection();
    }

    public boolean startConnection() {
        String reattemptDescription = String.format("attempt %d", referrerRetryCount + 1);

        Log.d(REFERRER_LOG_TAG, "Attempting to retrieve Play Store referral info, " + reattemptDescription);

        synchronized (installReferrerLock) {
            // The previous attempt's client is ended before any check, even when the call then
            // returns false.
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

            Class installReferrerStateListenerClass = getInstallReferrerStateListenerClass();
            if (installReferrerStateListenerClass == null) {
                return false;
            }

            Object installReferrerStateListener = createProxyInstallReferrerStateListener(installReferrerStateListenerClass);
            if (installReferrerStateListener == null) {
                return false;
            }

            // True only means the reflected call did not throw; the result arrives via invoke.
            return startGoogleInstallReferrerConnection(installReferrerStateListenerClass, installReferrerStateListener);
        }
    }

    /**
     * Every proxy call returns null. Only onInstallReferrerSetupFinished with one Integer argument
     * drives the flow.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method == null) {
            return null;
        }
        String methodName = method.getName();
        if (methodName == null) {
            return null;
        }

        if (args == null) {
            args = new Object[0];
        }

        if (methodName.equals("onInstallReferrerSetupFinished")) {
            if (args.length != 1) {
                Log.d(REFERRER_LOG_TAG, "InstallReferrer onInstallReferrerSetupFinished responseCode no result");
                return null;
            }

            Object responseCodeObject = args[0];
            if (!(responseCodeObject instanceof Integer)) {
                Log.d(REFERRER_LOG_TAG, "InstallReferrer onInstallReferrerSetupFinished responseCode not int");
                return null;
            }

            int responseCode = (int)responseCodeObject;
            handleGooglePlayReferrerClientResponse(responseCode);
        } else if (methodName.equals("onInstallReferrerServiceDisconnected")) {
            // Disconnects are logged but start no retry by themselves.
            Log.d(REFERRER_LOG_TAG, "InstallReferrer onInstallReferrerServiceDisconnected");
        }

        return null;
    }


    // Private methods: Classes
    static class GooglePlayInstallReferrerResponse {
        /**
         * Compared against the listener's response code: -1 retries, 0 reads details, and the rest
         * end with onFail.
         */
        final static public int DISCONNECTED = -1;
        final static public int OK = 0;
        final static public int SERVICE_UNAVAILABLE = 1;
        final static public int FEATURE_NOT_SUPPORTED = 2;
        final static public int DEVELOPER_ERROR = 3;
    }

    // Private methods: Install Referrer Client and Listener
    private Object createInstallReferrerClient(Context context) {
        try {
            // Any exception from newBuilder or build is caught and gives null, which ends the
            // attempt in startConnection.
            Object clientBuilder = Reflection.runStaticMethod("com.android.installreferrer.api.InstallReferrerClient",
                    "newBuilder",
                    new Class[] {Context.class},
                    context);
            return Reflection.runInstanceMethod(clientBuilder, "build", null);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Clears the field even if endConnection throws, so the next attempt starts from null.
     */
    private void closeInstallReferrerClient() {
        if (googleInstallReferrerClient == null)
            return;

        try {
            Reflection.runInstanceMethod(googleInstallReferrerClient, "endConnection", null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        googleInstallReferrerClient = null;
    }

    private Class getInstallReferrerStateListenerClass() {
        try {
            return Class.forName("com.android.installreferrer.api.InstallReferrerStateListener");
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Each call on the proxy is forwarded to this object's invoke. An argument error leaves null,
     * which startConnection returns as false.
     */
    private Object createProxyInstallReferrerStateListener(Class stateListenerClass) {
        Object stateListenerProxy = null;
        try {
            stateListenerProxy = Proxy.newProxyInstance(stateListenerClass.getClassLoader(),
                    new Class[] {stateListenerClass},
                    this);
        } catch (IllegalArgumentException | NullPointerException exception) {
            exception.printStackTrace();
        }
        return stateListenerProxy;
    }

    /**
     * The interface type is given explicitly because the proxy's generated class is not the
     * declared parameter type.
     */
    private boolean startGoogleInstallReferrerConnection(Class stateListenerClass, Object stateListener) {
        try {
            Reflection.runInstanceMethod(googleInstallReferrerClient, "startConnection", new Class[]{stateListenerClass}, stateListener);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    private Object getInstallReferrerDetails() {
        if (googleInstallReferrerClient == null)
            return null;

        try {
            return Reflection.runInstanceMethod(googleInstallReferrerClient, "getInstallReferrer", null);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Casting a null timestamp throws on unboxing, which sends the flow to a retry. The
     * constructor gets the install-begin time before the click time.
     */
    private InstallReferrerDetails getReferralData(Object installReferrerDetails) throws Exception {
        if (installReferrerDetails == null)
            return null;

        String installReferrer = (String)Reflection.runInstanceMethod(installReferrerDetails, "getInstallReferrer", null);
        long clickTimestamp = (long)Reflection.runInstanceMethod(installReferrerDetails, "getReferrerClickTimestampSeconds", null);
        long installBeginTimestamp = (long)Reflection.runInstanceMethod(installReferrerDetails, "getInstallBeginTimestampSeconds", null);

        return new InstallReferrerDetails(installReferrer, installBeginTimestamp, clickTimestamp);
    }


    // Private methods: handle responses
    private void handleGooglePlayReferrerClientResponse(int responseCode) {
        Log.d(REFERRER_LOG_TAG, "installReferrer client response: " + responseCode);

        // Listed error codes and unknown codes take the same path: the client is ended and onFail
        // is called, with no retry.
        switch (responseCode) {
            case GooglePlayInstallReferrerResponse.OK:
                tryExtractReferralDetails();
                break;

            // Reattempt
            case GooglePlayInstallReferrerResponse.DISCONNECTED:
                retryGoogleInstallClientConnection();
                break;

            // Return no response
            case GooglePlayInstallReferrerResponse.SERVICE_UNAVAILABLE:
            case GooglePlayInstallReferrerResponse.FEATURE_NOT_SUPPORTED:
            case GooglePlayInstallReferrerResponse.DEVELOPER_ERROR:
                // These codes report failure without retrying, and end the connection.
                closeInstallReferrerClient();
                if (callback != null) {
                    callback.onFail();
                }
                break;

            // Other
            default:
                // Unknown codes report failure too, and end the connection.
                closeInstallReferrerClient();
                if (callback != null) {
                    callback.onFail();
                }
                break;
        }
    }

    /**
     * Any exception here leads to a retry rather than onFail. That includes a null details object
     * failing on url and a callback that throws.
     */
    private void tryExtractReferralDetails() {
        try {
            InstallReferrerDetails installReferrerDetails = getReferralData(getInstallReferrerDetails());

            Log.d(REFERRER_LOG_TAG, "installReferrer: " + installReferrerDetails.url);
            Log.d(REFERRER_LOG_TAG, "clickTime: " + installReferrerDetails.clickTimestamp);
            Log.d(REFERRER_LOG_TAG, "installBeginTime: " + installReferrerDetails.installTimestamp);

            if (callback != null) {
                callback.onComplete(installReferrerDetails.url, installReferrerDetails.clickTimestamp, installReferrerDetails.installTimestamp);
            }

            // Set only after onComplete returns, under the lock that startConnection and the retry
            // path also check.
            synchronized (installReferrerLock) {
                installReferrerReceived = true;
            }

            closeInstallReferrerClient();
        } catch (Exception exception) {
            retryGoogleInstallClientConnection();
        }
    }

    /**
     * With the limit of 3, the count reaches 1, 2 and 3 on three reconnects, each after a
     * one-second sleep. The next failure makes it 4 and calls onFail instead.
     */
    private void retryGoogleInstallClientConnection() {
        synchronized (installReferrerLock) {
            if (installReferrerReceived) {
                return;
            }
        }

        referrerRetryCount += 1;
        if (referrerRetryCount > referrerRetryLimit) {
            // When retries are exhausted, the callback gets onFail and the last client is ended.
            closeInstallReferrerClient();
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        try {
            // Blocks the thread that delivered the failing callback. An interrupt skips the
            // reconnect without calling onFail.
            Thread.sleep(1000);
            startConnection();
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    // Interfaces
    public interface PlayStoreAttributionCallback {
        /**
         * Receives the referrer string, then the click time, then the install-begin time, as read
         * from the details object.
         */
        void onComplete(String referralUrl, long clickTimestamp, long installTimestamp);
        /**
         * Called for error or unknown codes and for exhausted retries; a startConnection that
         * returns false does not call it.
         */
        void onFail();
    }
}
