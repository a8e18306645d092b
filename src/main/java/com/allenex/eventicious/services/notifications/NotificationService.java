/*
 * Receives Firebase push messages. A new token is registered with the app's push token registry,
 * and each incoming data map is logged, turned into a notification by NotificationFactory and
 * passed to the notification dispatcher with this service as context. A null data map or a null
 * factory result ends handling after the log line.
 */
package com.allenex.eventicious.services.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.allenex.eventicious.App;
import com.allenex.eventicious.logging.Logger2;

import java.util.Map;

/**
 * Listens for incoming Firebase notification and parses them
 */
public final class NotificationService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        App.getApp(this).getAppComponent().getNotifications().getPushTokenRegistry()
                .register(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        Logger2.debug("NotificationService", "Notification received: %s", data);

        if (data != null) {
            App.AppComponent component = App.getApp(this).getAppComponent();
            NotificationBase notification = NotificationFactory.create(this, data);

            if (notification != null) {
                component.getNotifications().getNotificationDispatcher()
                        .dispatch(this, notification);
            }
        }
    }
}
