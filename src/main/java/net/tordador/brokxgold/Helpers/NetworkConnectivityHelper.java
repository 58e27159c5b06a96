/*
 * Reports whether the device has an active network that is fully connected.
 */
package net.tordador.brokxgold.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivityHelper {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager is treated as offline.
        if (connectivityManager != null) {
            //noinspection deprecation
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // No active network gives false, and so does a network that is still CONNECTING; only
            // the CONNECTED state counts.
            return (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
        }

        return false;
    }

}
