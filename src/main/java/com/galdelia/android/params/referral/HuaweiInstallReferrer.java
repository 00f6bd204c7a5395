/*
 * Fetches the install referrer from Huawei's install referrer API through reflection, so its
 * classes are only looked up at run time. getInstallReferrer stores the callback and calls
 * startConnection, which builds a client, wraps this object in a dynamic proxy of the state
 * listener interface, and starts the connection. The library then calls the proxy. invoke passes
 * the setup result to handleInstallReferrerClientResponse, which reads the details, retries after
 * a one-second sleep, or reports onFail. installReferrerLock guards client replacement and the
 * received flag, and that flag stops further attempts once details have been handled.
 */
package com.galdelia.android.params.referral;

import android.content.Context;
import android.util.Log;

import com.galdelia.android.utils.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * This instance is its own listener's InvocationHandler, so one instance serves one fetch. The
 * retry count and received flag are never reset, so a second getInstallReferrer call shares the
 * retries left.
 */
public class HuaweiInstallReferrer implements InvocationHandler {
    // Limits
    private static final int referrerRetryLimit = 3;

    // References
    private final Context context;
    private final Object installReferrerLock;

    // Providers
    public HuaweiAttributionCallback callback;
    /**
     * Holds the current reflected client. It is replaced on each attempt and set back to null
     * whenever it is ended, so null means no live connection.
     */
    private Object installReferrerClient;

    // State
    private boolean installReferrerReceived;
    /**
     * Counts reconnects, not attempts. It is 0 during the first attempt, which therefore logs as
     * "attempt 0".
     */
    private int referrerRetryCount = 0;

    // Modes
    private final boolean IS_TEST = false;

    // Tags
    private final static String TAG = "HuaweiInstallReferrer";


    /**
     * The context is stored as given, and startConnection returns false if it is null.
     */
    public HuaweiInstallReferrer(Context context) {
        this.context = context;
        this.installReferrerLock = new Object();
        this.installReferrerReceived = false;
    }


    // Public methods
    public boolean getInstallReferrer(HuaweiAttributionCallback callback) {
        // Without a callback nothing connects. Otherwise the result is startConnection's, which
        // says only whether the request went out, not whether data arrived.
        if (callback == null) {
            Log.e(TAG, "getInstallReferrer callback is null");
            return false;
        }

        this.callback = callback;
        return startConnection();
    }

    /**
     * Every attempt, first or retry, passes through here. The lock keeps closing the old client
     * and creating the new one from interleaving between concurrent callers.
     */
    public boolean startConnection() {
        String reattemptDescription = String.format("attempt %d", referrerRetryCount);

        Log.d(TAG, "Attempting to retrieve Huawei referral info, " + reattemptDescription);

        synchronized (installReferrerLock) {
            // Any client left from an earlier attempt is ended first, even when this call then
            // returns false.
            closeInstallReferrerClient();

            if (installReferrerReceived) {
                return false;
            }

            if (context == null) {
                return false;
            }

            installReferrerClient = createInstallReferrerClient(context);
            if (installReferrerClient == null) {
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

            // True means only that the reflected startConnection call did not throw; the outcome
            // arrives later through invoke.
            return startInstallReferrerConnection(installReferrerStateListenerClass, installReferrerStateListener);
        }
    }

    /**
     * Receives each call made on the listener proxy and always returns null.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method == null) {
            return null;
        }
        String methodName = method.getName();
        if (methodName == null) {
            return null;
        }

        // Turns a no-argument call into an empty array so the length check below needs no null
        // test.
        if (args == null) {
            args = new Object[0];
        }

        if (methodName.equals("onInstallReferrerSetupFinished")) {
            // Anything other than exactly one argument is logged and ignored, leaving the
            // connection untouched.
            if (args.length != 1) {
                Log.d(TAG, "InstallReferrer onInstallReferrerSetupFinished responseCode no result");
                return null;
            }

            Object responseCodeObject = args[0];
            if (!(responseCodeObject instanceof Integer)) {
                Log.d(TAG, "InstallReferrer onInstallReferrerSetupFinished responseCode not int");
                return null;
            }

            // For example, -1 goes to the retry branch and 0 to the details read.
            int responseCode = (int)responseCodeObject;
            handleInstallReferrerClientResponse(responseCode);
        } else if (methodName.equals("onInstallReferrerServiceDisconnected")) {
            // A disconnect is only logged; no retry starts from this callback.
            Log.d(TAG, "InstallReferrer onInstallReferrerServiceDisconnected");
        }

        return null;
    }


    // Private methods: Classes
    static class InstallReferrerResponse {
        /**
         * These are compile-time constants, which lets the switch in
         * handleInstallReferrerClientResponse use them as case labels.
         */
        final static public int SERVICE_DISCONNECTED = -1;
        final static public int OK = 0;
        final static public int SERVICE_UNAVAILABLE = 1;
        final static public int FEATURE_NOT_SUPPORTED = 2;
        final static public int DEVELOPER_ERROR = 3;
    }

    // Private methods: Install Referrer Client and Listener
    private Object createInstallReferrerClient(Context context) {
        try {
            // Any exception from newBuilder, setTest or build is caught and gives null, and
            // startConnection treats null as failure.
            Object clientBuilder = Reflection.runStaticMethod("com.huawei.hms.ads.installreferrer.api.InstallReferrerClient",
                    "newBuilder",
                    new Class[] {Context.class},
                    context);
            if (clientBuilder == null)
                return null;
            // Boolean value indicating that the system returns a mock object to the caller for a test.
            Method setTestMethod = clientBuilder.getClass().getDeclaredMethod("setTest", boolean.class);
            setTestMethod.invoke(clientBuilder,IS_TEST);
            return Reflection.runInstanceMethod(clientBuilder, "build", null);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing without a client. Otherwise it clears the field even when endConnection throws,
     * so the next attempt starts from null.
     */
    private void closeInstallReferrerClient() {
        if (installReferrerClient == null)
            return;

        try {
            Reflection.runInstanceMethod(installReferrerClient, "endConnection", null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        installReferrerClient = null;
    }

    private Class getInstallReferrerStateListenerClass() {
        try {
            return Class.forName("com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener");
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The proxy implements only the listener interface and forwards each call to invoke. An
     * argument error leaves null.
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
     * The listener interface is passed as the parameter type because the proxy's generated class
     * is not the declared type.
     */
    private boolean startInstallReferrerConnection(Class stateListenerClass, Object stateListener) {
        try {
            Reflection.runInstanceMethod(installReferrerClient, "startConnection", new Class[]{stateListenerClass}, stateListener);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    private Object getInstallReferrerDetails() {
        if (installReferrerClient == null)
            return null;

        try {
            return Reflection.runInstanceMethod(installReferrerClient, "getInstallReferrer", null);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * A null timestamp fails the unboxing cast and throws, which tryExtractReferralDetails answers
     * with a retry. The constructor gets the install-begin time before the click time.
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
    private void handleInstallReferrerClientResponse(int responseCode) {
        Log.d(TAG, "installReferrer client response: " + responseCode);

        // OK reads the data and SERVICE_DISCONNECTED retries. Every other value, listed or not,
        // ends the client and calls onFail.
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                tryExtractReferralDetails();
                break;

            // Reattempt
            case InstallReferrerResponse.SERVICE_DISCONNECTED:
                retryInstallClientConnection();
                break;

            // Return no data
            case InstallReferrerResponse.SERVICE_UNAVAILABLE:
            case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
            case InstallReferrerResponse.DEVELOPER_ERROR:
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
     * A null details object becomes onFail in handleReferralDetails, yet it still marks the result
     * received, so no retry follows; only a thrown exception retries.
     */
    private void tryExtractReferralDetails() {
        try {
            InstallReferrerDetails installReferrerDetails = getReferralData(getInstallReferrerDetails());
            handleReferralDetails(installReferrerDetails);

            synchronized (installReferrerLock) {
                installReferrerReceived = true;
            }

            // The client is ended only after the callback has returned.
            closeInstallReferrerClient();
        } catch (Exception exception) {
            retryInstallClientConnection();
        }
    }

    /**
     * The callback gets the url, click time and install time in that order, or onFail when there
     * are no details.
     */
    private void handleReferralDetails(InstallReferrerDetails referralDetails) {
        if (referralDetails != null) {
            Log.d(TAG, "installReferrer: " + referralDetails.url);
            Log.d(TAG, "clickTime: " + referralDetails.clickTimestamp);
            Log.d(TAG, "installBeginTime: " + referralDetails.installTimestamp);
        }

        if (callback != null) {
            if (referralDetails != null) {
                callback.onComplete(referralDetails.url, referralDetails.clickTimestamp, referralDetails.installTimestamp);
            }
            else {
                callback.onFail();
            }
        }
    }

    /**
     * With the limit of 3, reconnects raise the count to 1, 2 and 3, each after a one-second
     * sleep. A fourth failure makes it 4 and fires onFail, so at most four connections are tried
     * per instance.
     */
    private void retryInstallClientConnection() {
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
            // reconnect and reports nothing.
            Thread.sleep(1000);
            startConnection();
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    // Interfaces
    public interface HuaweiAttributionCallback {
        void onComplete(String referralUrl, long clickTimestamp, long installTimestamp);
        /**
         * Called for error codes, unknown codes, null details and exhausted retries, but not when
         * startConnection returns false.
         */
        void onFail();
    }
}
