/*
 * Reports whether the device has an active network that is connected or still connecting, using
 * the system ConnectivityManager.
 */
package project.makura.learnwithkepi.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {


   // Check if the device is connected to the Internet
    public static boolean isConnected(Context ctx) {

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, and that counts as not connected. A network
        // that is still connecting already counts as connected.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
}
