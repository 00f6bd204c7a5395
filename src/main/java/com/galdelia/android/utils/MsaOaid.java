/*
 * Asks the MSA identifier SDK, found only by reflection, for the OAID and blocks until its
 * asynchronous answer arrives or a timeout passes. getOaid builds a dynamic proxy of the SDK's
 * listener interface with this object as its handler, passes the proxy to InitSdk, and then waits
 * on oaidHolder. When the SDK calls the proxy, invoke puts the OAID into that queue and getOaid
 * takes it out. The queue is the only state shared between the waiting thread and the callback, so
 * it is created before the listener is handed to the SDK.
 */
package com.galdelia.android.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class will try to get the OAID
 * It will wait until the OAID has been retrieved or timeout
 */
public class MsaOaid implements InvocationHandler {
    private static final String TAG = "MsaOaid";

    /**
     * Known InitSdk return codes, matched in logInitResponse only to give the logged response a
     * name.
     */
    public class MsaErrorCode {
        public static final int INIT_ERROR_BEGIN = 1008610;
        public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;
        public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
        public static final int INIT_ERROR_LOAD_CONFIGFILE = 1008613;
        public static final int INIT_ERROR_RESULT_DELAY  = 1008614;
        public static final int INIT_HELPER_CALL_ERROR  = 1008615;
    }

    private Context context;
    /**
     * Replaced on every getOaid call. invoke reads this field when the callback fires, so it has
     * to exist before InitSdk can call back.
     */
    BlockingQueue<String> oaidHolder = null;

    public MsaOaid(Context context) {
        // Only the application context is kept, and it is the one InitSdk receives.
        this.context = context.getApplicationContext();
    }

    /**
     * @param waitMilliSeconds Maximum amount of time to wait for the result
     * @return The OAID as a String, empty if the MSA SDK is unavailable, null on timeout
     */
    public String getOaid(long waitMilliSeconds) throws InterruptedException {
        // Capacity one: the first offer from invoke fills the queue, and any later offer returns
        // false and is dropped.
        oaidHolder = new LinkedBlockingQueue<String>(1);
        Class oaidListenerClass = getOaidListenerClass();
        if (oaidListenerClass == null) {
            return "";
        }
        Object oaidProxyListener = createOaidProxyListener(oaidListenerClass);
        if (oaidProxyListener == null) {
            return "";
        }
        // The InitSdk return value is only logged. Whether an OAID arrives is decided by the poll
        // below, which returns null if nothing was offered within waitMilliSeconds; for example,
        // 3000 gives a three-second wait.
        Object ret = initMsaSdk(oaidListenerClass, oaidProxyListener);
        logInitResponse(ret);
        return oaidHolder.poll(waitMilliSeconds, TimeUnit.MILLISECONDS);
    }

    private void logInitResponse(Object ret) {
        if (ret != null) {
            // Assumes InitSdk returned an Integer. A code outside the known ones skips the switch
            // and is logged only as a number.
            int returnValue = (int)ret;
            switch (returnValue) {
                case MsaErrorCode.INIT_ERROR_BEGIN:
                    Log.d(TAG, "MSA Error - INIT_ERROR_BEGIN");
                    break;
                case MsaErrorCode.INIT_ERROR_MANUFACTURER_NOSUPPORT:
                    Log.d(TAG, "MSA Error - INIT_ERROR_MANUFACTURER_NOSUPPORT");
                    break;
                case MsaErrorCode.INIT_ERROR_DEVICE_NOSUPPORT:
                    Log.d(TAG, "MSA Error - INIT_ERROR_DEVICE_NOSUPPORT");
                    break;
                case MsaErrorCode.INIT_ERROR_LOAD_CONFIGFILE:
                    Log.d(TAG, "MSA Error - INIT_ERROR_LOAD_CONFIGFILE");
                    break;
                case MsaErrorCode.INIT_ERROR_RESULT_DELAY:
                    Log.d(TAG, "MSA Error - INIT_ERROR_RESULT_DELAY");
                    break;
                case MsaErrorCode.INIT_HELPER_CALL_ERROR:
                    Log.d(TAG, "MSA Error - INIT_HELPER_CALL_ERROR");
                    break;
            }
            Log.d(TAG, "MSA Response: " + returnValue);
        } else {
            Log.d(TAG, "MSA Response: null");
        }
    }

    private Object initMsaSdk(Class oaidListenerClass, Object oaidProxyListener) {
        try {
            if (oaidListenerClass == null || oaidProxyListener == null) {
                return null;
            }
            return Reflection.runStaticMethod("com.bun.miitmdid.core.MdidSdkHelper",
                    "InitSdk",
                    new Class[]{Context.class, boolean.class, oaidListenerClass},
                    context,
                    true,
                    oaidProxyListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Class getMdidSdkHelperClass() {
        return Reflection.forName("com.bun.miitmdid.core.MdidSdkHelper");
    }

    private Class getOaidListenerClass() {
        return Reflection.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
    }

    private Object createOaidProxyListener(Class oaidListenerClass) {
        Object proxyListener = null;
        try {
            proxyListener = Proxy.newProxyInstance(
                    oaidListenerClass.getClassLoader(),
                    new Class[]{oaidListenerClass},
                    this
            );
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        return proxyListener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method == null) return null;
        String methodName = method.getName();

        if (methodName == null) return null;
        if (args == null) args = new Object[0]; // Convert null to empty array, easier to handle

        // Only OnSupport is handled; every other call on the proxy returns null.
        if (methodName.equals("OnSupport")) {
            if (!(args[0] instanceof Boolean)) {
                Log.d(TAG, "OnSupport isSupport is not Boolean");
                return null;
            }
            // The second argument is the id supplier, and its getOAID result is read reflectively.
            // The isSupport argument is checked only for its type, not its value.
            Object idSupplier = args[1];
            Object oaidObj = Reflection.runInstanceMethod(idSupplier, "getOAID", null);
            if (oaidObj == null) {
                // A null result, including one from a failed reflective call, is offered as an
                // empty string, so getOaid returns "" instead of waiting for the timeout.
                oaidHolder.offer("");
            } else {
                Log.d(TAG, "MSA OAID: " + oaidObj);
                oaidHolder.offer((String)oaidObj);
            }
        }
        return null;
    }
}
