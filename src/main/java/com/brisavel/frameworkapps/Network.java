package com.brisavel.frameworkapps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
    /**
     * Determine whether the device is connected to a network.
     * @param context The context for the connectivity service.
     * @return True if the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Reading the active network needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network at all when the device is offline.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A network can be active and still only connecting, so both checks are needed.
        return info != null && info.isConnected();
    }
}
