/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging is only
 * served in AndroidX builds, which clash with the support library here). Nothing connects to a
 * push server: whoever has a message or a token hands it to the service's two callbacks, as the
 * real service does on a push.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * A new registration token for this installation.
     */
    public void onNewToken(String token) {
    }

    /**
     * A push message for this installation.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
