/*
 * Reports this device's network state through static helpers that share no state. getIPAddress
 * walks the system network interfaces and returns the first non-loopback address of the requested
 * family, or an empty string if there is none. isConnectedWifi and isConnectedMobile ask the
 * ConnectivityManager about the active network. From API 23 they use its transport capabilities,
 * and below that they use the older NetworkInfo type, which getNetworkInfo supplies.
 */
package com.evlerex.slowmotion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Common class to get information of connected network
 */
public class ConnectionNetworkInfo {
    /**
     * Gets the IP address of your phone's network
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are scanned in the order the system lists them, so
            // the first match wins. If getNetworkInterfaces returns null, Collections.list throws,
            // and the catch below leads to the empty result.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        System.out.println("_IP ADDress..." + sAddr);
                        // IPv6 text forms always contain a colon and IPv4 dotted forms never do,
                        // so the colon alone decides the family.
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                // For example "fe80::1%wlan0" becomes "FE80::1"; an address
                                // without a zone is only upper-cased.
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { } // exceptions are ignored
        // Reached when no address of the requested family exists or when any step threw.
        return "";
    }

    /**
     * return the network info
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, and both callers below check for that.
        return cm.getActiveNetworkInfo();
    }

    /**
     * Check if there is any connectivity to a Wifi network
     */
    public static boolean isConnectedWifi(Context context) {
        boolean result;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With no active network getActiveNetwork gives null, the capabilities lookup then
            // yields null, and that is mapped to false below.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            System.out.println("_If wifi connected ..." + networkCapabilities);
            if (networkCapabilities != null) {
                result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            } else {
                result = false;
            }
        } else {
            android.net.NetworkInfo info = getNetworkInfo(context);
            System.out.println("_else wifi connected ..." + info);
            // Below API 23 the active network must exist, be connected and be of Wi-Fi type.
            result = (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return result;
    }

    /**
     * Check if there is any connectivity to a Mobile network
     */
    public static boolean isConnectedMobile(Context context) {
        boolean result;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same check as isConnectedWifi but for the cellular transport; only the active
            // network's transport is considered.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) {
                result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            } else {
                result = false;
            }
        } else {
            android.net.NetworkInfo info = getNetworkInfo(context);
            // Below API 23 this requires a connected active network of mobile type.
            result = (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
        }
        return result;
    }
}
