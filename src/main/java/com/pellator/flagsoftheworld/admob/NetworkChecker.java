package com.pellator.flagsoftheworld.admob;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports whether the Wi-Fi or the mobile data network is both available and connected. Each check
 * returns false when there is no connectivity service or when any exception occurs while querying.
 */
class NetworkChecker {
    public static boolean isWifiAvailable (Context context) 
    {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService (Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return false;
        }

        try {
            // A null NetworkInfo, when the device lacks this network type, would throw a
            // NullPointerException here. The catch turns that into false.
            NetworkInfo networkInfo = connMgr.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
            return (networkInfo.isAvailable () && networkInfo.isConnected ());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    
    public static boolean is3GAvailable (Context context) 
    {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService (Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return false;
        }

        try {
            // Same as the Wi-Fi check, but for the mobile data network type.
            NetworkInfo networkInfo = connMgr.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);
            return (networkInfo.isAvailable () && networkInfo.isConnected ());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
