/*
 * Decides on a background thread whether the device's public IP lies in mainland China. It asks a
 * web service for the IP and looks it up in the ip2region database bundled in assets. checkRegion
 * fetches the IP, loads the whole database into memory, searches it and reports through
 * RegionCallback; each failure path also calls the callback with the current isChina value.
 * isChina is shared static state that is only ever set to true, so a later failed check still
 * reports an earlier positive result.
 */
package com.talvemex.fqgamesdk.utils;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class IpRegionChecker {

    /**
     * Starts false and is never reset; other code can read it directly after a check completes.
     */
    public static boolean isChina = false;

    /** Where the public IP is asked for (a setting, so tests point it at this machine). */
    public static String publicIpUrl = "https://pv.sohu.com/cityjson?ie=utf-8";

    @SuppressLint("DefaultLocale")
    public static void checkRegion(final RegionCallback callback) {

        // 在子线程中根据公网 IP 查询本地 IP 库，判断是否位于中国大陆
        new Thread(() -> {
            String ip = fetchPublicIp();
            // An empty IP, which any fetch failure produces, skips the lookup and reports the
            // current flag.
            if (ip.isEmpty()) {
                callback.check(isChina);
                return;
            }
            org.lionsoul.ip2region.xdb.Searcher searcher = null;
            try (InputStream xdb = AppUtils.getContext().getAssets().open("ip2region.xdb")) {
                // The whole database file is read into a byte array, so the searcher works from
                // memory.
                byte[] cBuff = readAllBytes(xdb);
                searcher = org.lionsoul.ip2region.xdb.Searcher.newWithBuffer(cBuff);
            } catch (IOException e) {
                e.printStackTrace();
                callback.check(isChina);
                return;
            }
            try {
                String region = searcher.search(ip);
                // The region text must name China and none of the three excluded regions; a result
                // naming China together with one of them leaves isChina as it was.
                if (region.contains("中国") && !region.contains("香港") && !region.contains("台湾") && !region.contains("澳门")) {
                    isChina = true;
                }
                LogUtils.error("****IpUtils****", "region = " + region + " isCN = " + isChina);
                callback.check(isChina);
            } catch (Exception e) {
                e.printStackTrace();
                callback.check(isChina);
                return;
            }
            try {
                // Only reached after a successful search.
                searcher.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static byte[] readAllBytes(InputStream in) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        try {
            while (-1 != (len = in.read(buf))) baos.write(buf, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Returns "" on a non-200 response, an I/O error or a text with no valid JSON block. optString
     * also gives "" when "cip" is missing.
     */
    private static String fetchPublicIp() {
        String ip = "";
        try {
            URL url = new URL(publicIpUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only HTTP 200 is read; any other code leaves ip as "".
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + '\n');
                }
                inputStream.close();
                // Keeps only the first {...} block of the response text before parsing it as JSON;
                // a text with no such block (an error page) gives no IP.
                int start = sb.indexOf("{"), end = sb.indexOf("}", start) + 1;
                // For the text x = {"a":1}; start is 4 and end is 11, giving {"a":1}. A nested
                // object would be cut at its first '}'. With no '{', start is -1 and json stays
                // null.
                String json = start >= 0 && end > start ? sb.substring(start, end) : null;
                if (json != null) {
                    try {
                        JSONObject rs = new JSONObject(json);
                        ip = rs.optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Receives the result of checkRegion on the worker thread.
     */
    public interface RegionCallback {
        void check(boolean isChina);
    }

}
