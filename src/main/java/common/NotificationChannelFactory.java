package common;

import android.app.NotificationChannel;

/**
 * Makes the notification channel that the start screen registers and push messages post on.
 */
public final class NotificationChannelFactory {
    private NotificationChannelFactory() {
    }

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
