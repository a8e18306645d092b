package com.allenex.eventicious.services.notifications;

import android.content.Context;

/**
 * The push notification services the app holds.
 */
public interface NotificationContracts {

    interface NotificationComponent {

        /**
         * Delivers the notifications of incoming pushes.
         */
        NotificationDispatcher getNotificationDispatcher();

        /**
         * Opens the notifications the user tapped.
         */
        NotificationDispatcher getDispatcher();

        PushTokenRegistry getPushTokenRegistry();

        NotificationTagStore getTagStore();
    }

    interface NotificationDispatcher {

        void dispatch(Context context, NotificationBase notification);
    }

    interface PushTokenRegistry {

        void register(String token);
    }
}
