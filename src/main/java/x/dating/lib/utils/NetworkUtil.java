/*
 * Reads connectivity from the system ConnectivityManager, reached through the app instance. It
 * tells whether the default network is connected and whether any network is a VPN.
 */
package x.dating.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import x.dating.lib.app.XApp;

public class NetworkUtil {

    public static boolean isNetworkAvaliable() {
        ConnectivityManager cm = (ConnectivityManager) XApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, as in airplane mode, which gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when any network the device has up is a VPN.
     */
    public static boolean isVpnConnected() {
        ConnectivityManager cm = (ConnectivityManager) XApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is checked, not only the default one, so a VPN up next to Wi-Fi is still
        // found. A network whose capabilities come back null is skipped.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }
}
