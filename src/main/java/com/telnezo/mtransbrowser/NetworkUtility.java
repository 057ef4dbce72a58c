/*
 * Reports whether the active network from ConnectivityManager exists and is connected, through one
 * static call with no shared state.
 */
package com.telnezo.mtransbrowser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers MainActivity's periodic check: whether the device's active network is connected.
 */
public class NetworkUtility {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; the && keeps isConnected from
        // running on it.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
