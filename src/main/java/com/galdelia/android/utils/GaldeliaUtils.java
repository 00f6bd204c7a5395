package com.galdelia.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.galdelia.android.utils.threading.IThreading;
import com.galdelia.android.utils.threading.GaldeliaHandlerThread;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static utility methods
 */
public class GaldeliaUtils {

    /**
     * Holds a value shared by all callers because it is static; nothing in this class reads or
     * writes it.
     */
    public static long startTime = 0;//使用静态变量

    private static IThreading async;

    public static Boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Asynchronously runs the runnable passed to the method where needed.
     *
     * @param r - the runnable to be run asynchronously. This runnable will be run on the SDK's
     *          own handler thread, so we don't hold the main thread
     */
    public static synchronized void runAsync(Runnable r) {
        // The handler thread is created on the first call and kept, so every later runnable goes
        // to that same thread (calls are serialized, so two first calls create only one).
        if (GaldeliaUtils.async == null) {
            GaldeliaHandlerThread th = new GaldeliaHandlerThread("GaldeliaSDKThread");
            th.start();
            GaldeliaUtils.async = th;
        }

        async.post(r);
    }

    public static void runOnMainThread(Runnable r) {
        // Handler.post always queues the runnable. Even when called on the main thread, it runs
        // later, never inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Converts a String[] into a single string based on a seperator and string array
     *
     * @param data      String array which stores all strings to be added into the main string
     *                  concat
     * @param seperator String used to separate between each and every string in <i>data</i>
     * @return Concatenated String with the seperator between each string of the String[]
     */
    @NonNull
    public static String join(String[] data, String seperator) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        // The separator goes only between elements. For example, {"a","b","c"} with "," gives
        // "a,b,c". An empty array gives "". A null element is appended as "null".
        while (i < data.length) {
            stringBuilder.append(data[i]);
            if (i != data.length - 1) {
                stringBuilder.append(seperator);
            }
            i++;
        }
        return stringBuilder.toString();
    }

    public static <T> T[] concat(T[] first, T[] second) {
        // copyOf keeps the runtime element type of first. For example, lengths 2 and 3 give a
        // 5-slot array, with second starting at index 2.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * This is a simple util method which calculates the signature based on the Map<String,
     * String> and the apiKey from a predetermined set of keys
     *
     * @param parameters a Map<String, String> holding the request parameters
     * @param apiKey     the Galdelia access key
     * @return the hmac Signature as a String
     */
    public static String getHMACSignature(Map<String, String> parameters, String apiKey) {
        // Six values are joined by "." in this fixed order, so reordering them or changing a
        // separator changes every signature. A missing key adds the text "null".
        String data = "";
        data += parameters.get("bundle_id") + ".";
        data += parameters.get("platform") + ".";
        data += parameters.get("session_id") + ".";
        data += parameters.get("galdelia_id") + ".";
        data += parameters.get("sdk_version") + ".";
        data += parameters.get("sent_at");

        String signature = "";

        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(apiKey.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secretKey);

            // HMAC-SHA256 gives 32 bytes, which Base64.DEFAULT encodes as 44 characters plus a
            // trailing newline.
            signature = Base64.encodeToString(sha256_HMAC.doFinal(data.getBytes()), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        // Stays "" when the algorithm or key is rejected.
        return signature;
    }

    public static long getDelayForRetry(int retryCount) {
        // The cap is retryCount squared, at most 3600, reached at 60 retries. The result is a
        // random value from 0 up to the cap. For example, retry 5 gives a cap of 25. Retry 0
        // always gives 0.
        double delay = Math.min(60 * 60, Math.pow(retryCount, 2));
        delay = Math.round(Math.random() * delay);
        return (long) delay;
    }
}
