/*
 * Answers whether the phone currently has an active network that is connected.
 */
package com.syvivel.auto.network.refresher.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network right now.
 */
public class InternetConnection {

    /**
     * No active network, as in airplane mode, gives false, and so does a network that is still
     * connecting.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
