// Stand-in for FCM's service base class (com.google.firebase.messaging.FirebaseMessagingService;
// see the README for why the served firebase-messaging stays out). FCM starts the app's service
// with the action com.google.firebase.MESSAGING_EVENT and the message as extras; it hands the
// message to onMessageReceived().
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Deleted-messages events land here too; FCM calls onDeletedMessages instead.
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())
                && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
