package com.galdelia.android;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.galdelia.android.network.TJNForbiddenCertificatesHostnameVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends the SDK's requests to the Galdelia tracking server: every request is a POST of the
 * parameters as an HTML form (application/x-www-form-urlencoded), with the given headers.
 */
public class HttpConnection {
    private static final String TAG = "GaldeliaSDK";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Sends the parameters and reports whether the server accepted them (a 2xx status).
     */
    public boolean connect(String url, Map<String, String> params, Map<String, String> headers, Context context) {
        return connectWithRetryCheck(url, params, headers, context).first;
    }

    /**
     * Sends the parameters. first: the server accepted them (a 2xx status); second: the failure is
     * transient, so the same request may be sent again later (no answer, a 5xx status or 429).
     */
    public Pair<Boolean, Boolean> connectWithRetryCheck(String url, Map<String, String> params, Map<String, String> headers, Context context) {
        try {
            int status = post(url, params, headers, null);
            boolean success = status >= 200 && status < 300;
            boolean retryLater = !success && (status >= 500 || status == 429);
            return new Pair<>(success, retryLater);
        } catch (IOException e) {
            Log.d(TAG, "Request to " + url + " failed: " + e.getMessage());
            return new Pair<>(false, true);
        }
    }

    /**
     * Requests the user data. Returns the response body on a 2xx status, otherwise null.
     */
    public String getUser(String url, Map<String, String> params, Context context) {
        try {
            StringBuilder body = new StringBuilder();
            int status = post(url, params, null, body);
            return status >= 200 && status < 300 ? body.toString() : null;
        } catch (IOException e) {
            Log.d(TAG, "User request to " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    private int post(String url, Map<String, String> params, Map<String, String> headers, StringBuilder responseBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection instanceof HttpsURLConnection) {
                // Certificates whose keys are on the forbidden list are refused on top of the
                // usual hostname check.
                HttpsURLConnection https = (HttpsURLConnection) connection;
                https.setHostnameVerifier(new TJNForbiddenCertificatesHostnameVerifier(
                        HttpsURLConnection.getDefaultHostnameVerifier(),
                        TJNForbiddenCertificatesHostnameVerifier.Companion.getFORBIDDEN_HASHES()));
            }
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            byte[] form = encodeForm(params).getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(form.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : readAll(in);
            if (responseBody != null) {
                responseBody.append(body);
            }
            Log.d(TAG, "POST " + url + " -> " + status);
            return status;
        } finally {
            connection.disconnect();
        }
    }

    /** Parameters without a value (for example an unset customer_user_id) are left out. */
    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey() == null || param.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                .append('=')
                .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }
}
