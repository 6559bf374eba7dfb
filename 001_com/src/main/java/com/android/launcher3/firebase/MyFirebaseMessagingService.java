/*
 * Receives FCM messages and turns promotion pushes into a system notification. The data payload
 * supplies "action" and "data". A notification is posted only when the message also has a
 * notification payload and action is "push.promotion". Tapping that notification opens
 * MyFirebaseActivity with "data" as its promotion URL. Every other message is only logged.
 */
package com.android.launcher3.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.launcher3.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived( RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Both start empty, so a missing key leaves the empty string rather than null.
        // MyFirebaseActivity treats an empty URL as "use remote config".
        String action = "";
        String data = "";
        // Check if message contains a data payload.
        if ( remoteMessage.getData().size() > 0 ) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            // Only the "action" and "data" keys are read. Any other key in the payload is ignored.
            for (String key : remoteMessage.getData().keySet()) {
                String value = remoteMessage.getData().get(key);
                if (key.equals("action")) {
                    action = value;
                } else if (key.equals("data")) {
                    data = value;
                }
            }
        }

        // Check if message contains a notification payload.
        if ( remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Messages carrying only a data payload never reach here, even when their action is
            // "push.promotion". The null check covers a payload key whose value is null.
            if (action != null && action.equals("push.promotion")) {
                sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), data);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification( String messageBody, String messageTitle, String promotionUrl) {
        // The extra key matches what MyFirebaseActivity reads.
        Intent intent = new Intent(this, MyFirebaseActivity.class);
        intent.putExtra("promotion_url", promotionUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 is shared by every promotion. FLAG_UPDATE_CURRENT makes a newer message
        // replace the extras of a still-pending intent. FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id "promotion" must match the channel created below, or the notification is
        // dropped on Android 8 and later.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "promotion")
                        .setSmallIcon(R.mipmap.ic_launcher_home)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 on, a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel that already exists does not reset it, so this can run on each
            // message.
            notificationManager.createNotificationChannel(new NotificationChannel("promotion", "Promotion",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed id 0 means a newer promotion notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
