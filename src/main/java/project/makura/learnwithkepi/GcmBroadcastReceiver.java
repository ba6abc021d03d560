/*
 * Turns each incoming push message into two outputs: the text goes to
 * CommonUtilities.displayMessage, and a system notification is posted whose tap opens the
 * Notification activity with the text in its "message" extra. On Android 8 and up the channel is
 * created on every message before the notification is built, since a notification posted to a
 * channel that does not exist is not shown; creating it again with the same id adds no second
 * channel.
 */
package project.makura.learnwithkepi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import project.makura.learnwithkepi.activity.Notification;

/**
 * Receives the messages the push service sends to this app. Each one goes to displayMessage and
 * into a system notification whose tap opens the Notification screen with the text.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "messages";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
        CommonUtilities.displayMessage(context, message);

        Intent notificationIntent = new Intent(context, Notification.class);
        notificationIntent.putExtra("message", message);
        // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP drops any
        // activities that sit above an existing Notification screen.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 each time, so every message reuses one PendingIntent and
        // FLAG_UPDATE_CURRENT swaps in the newest text as its extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another one.
        notificationManager.notify(0, builder.build());
    }
}
