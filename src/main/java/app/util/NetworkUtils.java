/*
 * Two connectivity checks built on ConnectivityManager, each obtained as a system service whose
 * name comes from StringDecryptor. isAnyNetworkConnected scans every known network and reports
 * true as soon as one is connected. isWifiConnected looks only at the active network and its type.
 * Both print and swallow exceptions, returning false in that case.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import app.res.StringDecryptor;

public class NetworkUtils {

    public static boolean isAnyNetworkConnected(Context context) {
        boolean isNetworkConnected = false;

        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(StringDecryptor.decrypt("", ""));

            // A null manager or null network array skips the scan and leaves the result false.
            if (connMgr != null) {
                Network[] networks = connMgr.getAllNetworks();
                if (networks != null) {
                    // Stops at the first connected network; since any one suffices, the order of
                    // getAllNetworks does not matter.
                    for (int i = 0; i < networks.length; i++) {
                        NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
                        if (networkInfo != null
                                && networkInfo.isConnected()) {
                            isNetworkConnected = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkConnected;
    }

    /**
     * True only if the active network is available, connected and of TYPE_WIFI; when the active
     * network is mobile data the answer is false even if Wi-Fi is also associated.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWifiConnected = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(StringDecryptor.decrypt("", ""));

            // Unlike the method above, there is no null check on the manager; a null manager
            // throws here, is caught, and the method returns false.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null
                    && networkInfo.isAvailable()) {
                NetworkInfo wifiInfo = manager.getActiveNetworkInfo();
                if (wifiInfo != null) {
                    if (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && wifiInfo.isConnected()) {
                        isWifiConnected = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isWifiConnected;
    }

}
