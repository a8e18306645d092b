package com.allenex.eventicious.services.notifications;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Subscribes the installation to the push topics of its tags.
 */
public final class NotificationTagStore {

    public void addTag(NotificationTag tag) {
        FirebaseMessaging.getInstance().subscribeToTopic(tag.getName());
    }

    public void removeTag(NotificationTag tag) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(tag.getName());
    }
}
