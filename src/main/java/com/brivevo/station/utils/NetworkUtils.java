/*
 * Turns the active network into one of three int codes, and isNetworkWorking reduces that code to
 * a boolean that is true for any connected type.
 */
package com.brivevo.station.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager's active network.
 */
public class NetworkUtils {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * 0 when there is no connected network, otherwise TYPE_WIFI or TYPE_MOBILE (any other type).
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. One that exists but is not yet
        // connected counts the same.
        if (info == null || !info.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Every connected type other than wifi, such as ethernet or VPN, is reported as mobile.
        return TYPE_MOBILE;
    }

    public static boolean isNetworkWorking(Context context) {
        return getConnectivityStatus(context) != TYPE_NOT_CONNECTED;
    }
}
