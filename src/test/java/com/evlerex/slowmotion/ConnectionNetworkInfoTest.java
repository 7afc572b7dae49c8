/*
 * Checks ConnectionNetworkInfo against this test machine and the simulated connectivity service.
 * The IP lookup must return an empty string or a real non-loopback address of the requested
 * family. The Wi-Fi and mobile checks must follow the transport of the active network and both
 * turn false without one.
 */
package com.evlerex.slowmotion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;
import java.net.NetworkInterface;

@RunWith(RobolectricTestRunner.class)
public class ConnectionNetworkInfoTest {

    /** "" or an address that an interface of this machine holds, not loopback. */
    private static void assertLocalOrEmpty(String address) throws Exception {
        // An empty result is accepted, since a machine may hold no address of that family.
        if (!address.isEmpty()) {
            InetAddress parsed = InetAddress.getByName(address);
            assertFalse(address, parsed.isLoopbackAddress());
            // getByInetAddress returns null when no interface of this machine holds the address.
            assertNotNull(address, NetworkInterface.getByInetAddress(parsed));
        }
    }

    @Test
    public void ipAddressIsThisMachinesOfTheAskedFamily() throws Exception {
        // true asks for IPv4, which must be four dot-separated groups of digits.
        String v4 = ConnectionNetworkInfo.getIPAddress(true);
        assertTrue(v4, v4.isEmpty() || v4.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertLocalOrEmpty(v4);
        String v6 = ConnectionNetworkInfo.getIPAddress(false);
        // IPv6 must contain a colon, have no zone suffix after %, and be upper case; for example,
        // FE80::1 passes while fe80::1%eth0 fails on both of the last two rules.
        assertTrue(v6, v6.isEmpty() || v6.contains(":") && !v6.contains("%") && v6.equals(v6.toUpperCase()));
        assertLocalOrEmpty(v6);
    }

    @Test
    public void wifiAndMobileFollowTheActiveNetworksTransport() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Both checks read the capabilities attached to the active network; a Wi-Fi transport must
        // make only isConnectedWifi true.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertTrue(ConnectionNetworkInfo.isConnectedWifi(app));
        assertFalse(ConnectionNetworkInfo.isConnectedMobile(app));

        capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertFalse(ConnectionNetworkInfo.isConnectedWifi(app));
        assertTrue(ConnectionNetworkInfo.isConnectedMobile(app));

        // With no active network info, both checks must report false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(ConnectionNetworkInfo.isConnectedWifi(app) || ConnectionNetworkInfo.isConnectedMobile(app));
    }
}
