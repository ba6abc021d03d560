/*
 * onCreate makes a TextView the whole screen and registers a receiver so that each
 * DISPLAY_MESSAGE_ACTION broadcast adds a line to it. It then gets a registration id from
 * GoogleCloudMessaging and posts it on the shared Volley queue. The success callback writes the
 * "userinfo" flag and moves on to MainActivity, while either failure leaves this screen open with
 * the reason shown.
 */
package project.makura.learnwithkepi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import project.makura.learnwithkepi.network.VolleySingleton;

/**
 * Registers this device for push messages: with the push service under SENDER_ID, then with the
 * app's server at SERVER_URL. It shows the messages displayMessage sends while it works, marks the
 * device registered and opens MainActivity.
 */
public class gcmmain extends Activity {
    TextView lblMessage;

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lblMessage.append(intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE) + "\n");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lblMessage = new TextView(this);
        setContentView(lblMessage);
        // The receiver is registered before any work starts, so the messages sent by the
        // registration steps below reach the screen.
        IntentFilter filter = new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            // From Android 14 a receiver for the app's own broadcasts must say it takes no others.
            registerReceiver(mHandleMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mHandleMessageReceiver, filter);
        }

        // Final so that the anonymous request's getParams can read it.
        final String regId;
        try {
            regId = GoogleCloudMessaging.getInstance(this).register(CommonUtilities.SENDER_ID);
        } catch (IOException e) {
            CommonUtilities.displayMessage(this, "Push registration failed: " + e.getMessage());
            // On failure no server request is made, and the activity stays open showing the error.
            return;
        }
        CommonUtilities.displayMessage(this, "Registered with the push service");

        StringRequest request = new StringRequest(Request.Method.POST, CommonUtilities.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The "message" preference set to "registered" marks that registration
                        // finished; commit writes it before the next screen opens.
                        getSharedPreferences("userinfo", MODE_PRIVATE).edit().putString("message", "registered").commit();
                        CommonUtilities.displayMessage(gcmmain.this, "Registered on the server");
                        startActivity(new Intent(gcmmain.this, MainActivity.class));
                        // Finishing keeps the back button from returning to this screen.
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtilities.displayMessage(gcmmain.this, "Could not register on the server");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // regId is always sent; name and email are added only when MainActivity holds
                // them, so no entry carries a null value.
                params.put("regId", regId);
                if (MainActivity.name != null) {
                    params.put("name", MainActivity.name);
                }
                if (MainActivity.email != null) {
                    params.put("email", MainActivity.email);
                }
                return params;
            }
        };
        // Volley runs the request off the main thread and calls the listeners back on it, so they
        // may touch views and start activities.
        VolleySingleton.getsInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; once this activity is gone, later messages no
        // longer reach its view.
        unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }
}
