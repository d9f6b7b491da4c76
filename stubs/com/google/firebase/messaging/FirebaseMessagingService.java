// Stand-in for Firebase Cloud Messaging's service base: the host calls r(message) for a push message
// and t(token) for a new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** A push message arrived. */
    public void r(r0_2 message) {
    }

    /** A new registration token. */
    public void t(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
