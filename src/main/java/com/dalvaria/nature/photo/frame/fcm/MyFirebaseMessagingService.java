package com.dalvaria.nature.photo.frame.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.r0_2;

import notification.NotificationHelper;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    // Shows a local notification for messages that carry a notification payload.
    @Override
    public void r(r0_2 remoteMessage) {
        super.r(remoteMessage);
        // Only this null check guards the d() results; the title and body read below may each be
        // null and are passed on unchanged.
        if (remoteMessage.d() != null) {
            r0_2.b_2 titleNotification = remoteMessage.d();
            String title = titleNotification.c();
            r0_2.b_2 bodyNotification = remoteMessage.d();
            String body = bodyNotification.a();
            NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
            Context applicationContext = getApplicationContext();
            notificationHelper.showNotification(applicationContext, title, body);
        }
    }

    @Override
    public void t(String token) {
        // The token is logged before the superclass call runs.
        Log.i("token---", token);
        super.t(token);
    }
}
