/*
 * Checks MyFirebaseMessagingService's handling of pushes and tokens. A message with no
 * notification posts nothing. A message with a notification posts one on channel my_channel_01,
 * carrying its title and text and a content intent for ImagePickerActivity. onNewToken writes the
 * token to the log under the tag token---. ImagePickerActivity is set up before the service, so
 * the checks run with the start screen already created.
 */
package com.dalvaria.nature.photo.frame.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dalvaria.nature.photo.frame.Activity.ImagePickerActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void pushMessagesShowNotificationsOnTheStartScreensChannel() {
        ImagePickerActivity start = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        NotificationManager nm = (NotificationManager) start.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // A message whose notification is null must leave the notification list empty.
        service.onMessageReceived(new RemoteMessage(null));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("New frames", "Forest frames are here")));
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("New frames", shadowOf(notification).getContentTitle());
        assertEquals("Forest frames are here", shadowOf(notification).getContentText());
        assertEquals(ImagePickerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onNewToken("token-1");
        // The first log entry under the tag must be exactly the token passed in.
        assertEquals("token-1", ShadowLog.getLogsForTag("token---").get(0).msg);
    }
}
