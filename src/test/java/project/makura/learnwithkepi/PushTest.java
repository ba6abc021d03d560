/*
 * Checks push messaging from the app's launcher onward. On a first launch RegisterActivity hands
 * over to gcmmain, which registers, stores the result and finishes into MainActivity; a second
 * launch goes straight to MainActivity. A broadcast message becomes a notification whose tap opens
 * the Notification screen. With no network the launcher shows a connection error and starts
 * nothing.
 */
package project.makura.learnwithkepi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import project.makura.learnwithkepi.activity.Notification;

/**
 * Push registration and messages, from the launcher the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent nextStarted() {
        // Each call takes the next intent started from the application off Robolectric's queue, or
        // returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void registersOnTheFirstStartAndGoesStraightToMainActivityAfter() throws Exception {
        // StartApp.launch builds the activity named by the manifest's launcher intent.
        assertEquals(RegisterActivity.class, StartApp.launch().getClass());
        final Activity registering = StartApp.open(nextStarted());
        assertEquals(gcmmain.class, registering.getClass());
        // gcmmain finishes itself once registration is done, which can take several turns of the
        // looper.
        assertTrue(Device.waitUntil(() -> registering.isFinishing()));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        String regId = GoogleCloudMessaging.getInstance(app).register(CommonUtilities.SENDER_ID);
        // The newest registration the server received must carry the id the messaging client
        // reports for the same sender.
        Map<String, String> held = Device.server().registrations().get(Device.server().registrations().size() - 1);
        assertEquals(regId, held.get("regId"));
        assertEquals("registered", app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("message", ""));
        assertTrue(((TextView) ((ViewGroup) registering.findViewById(android.R.id.content)).getChildAt(0))
                .getText().toString().contains("Registered with the push service"));

        // Started a second time, the launcher starts MainActivity and nothing else, as the null
        // that follows shows.
        StartApp.launch();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void aPushedMessageShowsAsANotificationThatOpensIt() throws Exception {
        // Because it is addressed to the app's own package, the receive action reaches the app's
        // push receiver.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        app.sendBroadcast(push.putExtra("message", "Exam results are out"));
        Device.settle(100);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Exam results are out", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // Tapping the notification starts the Notification activity, whose intent is then taken
        // from the queue.
        shown.contentIntent.send();
        ActivityController<Notification> opened = Robolectric.buildActivity(Notification.class, nextStarted()).setup();
        // Turning the device runs onCreate again on the same intent; the text stays.
        Activity message = opened.recreate().get();
        assertEquals("Exam results are out", ((TextView) message.findViewById(R.id.notification)).getText().toString());

        message.onBackPressed();
        // Pressing back on the message screen starts MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(message.isFinishing());
    }

    @Test
    public void anOfflineStartShowsTheConnectionError() throws Exception {
        // Clears the active network, so the launcher finds no connection.
        Device.offline();
        StartApp.launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Internet Connection Error", shadowOf(alert).getTitle().toString());
        // Nothing may be started once the error is shown.
        assertNull(nextStarted());
    }
}
