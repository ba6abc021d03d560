package project.makura.learnwithkepi;

import android.content.Context;

import project.makura.learnwithkepi.extras.NetworkUtils;

/**
 * Tells whether the device is online; NetworkUtils makes the check.
 */
public class ConnectionDetector {
    private Context _context;

    public ConnectionDetector(Context context) {
        this._context = context;
    }

    public boolean isConnectingToInternet() {
        return NetworkUtils.isConnected(_context);
    }
}
