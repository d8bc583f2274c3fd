/*
 * Reports whether the device has a connected active network, so callers can skip a request that
 * cannot reach the server.
 */
package com.rentevan.mfstab_minop.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before a request is sent to the server.
 */
public class NetworkUtils {

    /**
     * True while the active network is connected; false with no network or no connectivity service.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // No active network gives null, which counts as unavailable, and so does a network that
        // exists but is not connected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
