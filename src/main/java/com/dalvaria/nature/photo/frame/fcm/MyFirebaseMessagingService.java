package com.dalvaria.nature.photo.frame.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import notification.NotificationHelper;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    // Shows a local notification for messages that carry a notification payload.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only this null check guards the getNotification() results; the title and body read
        // below may each be null and are passed on unchanged.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            NotificationHelper.INSTANCE.showNotification(getApplicationContext(), title, body);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is logged before the superclass call runs.
        Log.i("token---", token);
        super.onNewToken(token);
    }
}
