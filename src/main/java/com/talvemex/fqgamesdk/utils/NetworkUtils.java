/*
 * Reads the device's network state through the app context from AppUtils. It reports whether the
 * active network uses Wi-Fi, and finds a local IP of the wanted family by walking the network
 * interfaces. Neither method throws; failure gives false or "".
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The device's network state, for the request head.
 */
public class NetworkUtils {

    /**
     * Whether the active network goes over Wi-Fi.
     */
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can give null, and this answers false instead of throwing.
        if (cm == null) {
            return false;
        }
        // getActiveNetwork needs API 23. Capabilities are null when no network is active, which
        // also yields false.
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * The device's first non-loopback address: an IPv4 one when useIPv4, else an IPv6 one (without
     * its zone). "" when there is none.
     */
    public static String getIp(boolean useIPv4) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // NetworkInterface.getNetworkInterfaces returns null when the device has no
            // interfaces.
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    // Matching by equality picks the family: with useIPv4 false, every
                    // Inet4Address is skipped.
                    if (useIPv4 == isIPv4) {
                        String ip = address.getHostAddress();
                        // A scoped IPv6 address such as "fe80::1%wlan0" is cut at '%' to
                        // "fe80::1".
                        int zone = ip.indexOf('%');
                        return zone < 0 ? ip : ip.substring(0, zone);
                    }
                }
            }
        } catch (SocketException e) {
            // The error is only logged, and the method falls through to "".
            LogUtils.error("NetworkUtils", "getIp: " + e);
        }
        return "";
    }
}
