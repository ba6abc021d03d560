package project.makura.learnwithkepi;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {
    
    // give your server registration url here
	public static final String SERVER_URL = "http://server.example/android/learnwithkepi/gcm.php?token=YOUR_SERVER_TOKEN";
 
    // Google project id
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM";
 
    /**
     * Receivers must register for this exact action string to get anything sent by displayMessage.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "project.makura.learnwithkepi.DISPLAY_MESSAGE";
 
    static final String EXTRA_MESSAGE = "message";
 
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // The broadcast is implicit, so it reaches every registered receiver for the action, and
        // they read the text under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
