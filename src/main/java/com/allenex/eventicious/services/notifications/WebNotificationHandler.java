package com.allenex.eventicious.services.notifications;

import android.content.Context;

import com.allenex.eventicious.services.intents.SystemIntents;

/**
 * A link push: delivered as a system notification, opened in the browser.
 */
final class WebNotificationHandler implements NotificationHandler<NotificationWeb> {

    @Override
    public void deliver(Context context, NotificationWeb notification) {
        NotificationDisplay.show(context, notification);
    }

    @Override
    public void dismiss(Context context, NotificationWeb notification) {
        SystemIntents.openUrl(context, notification.getUrl());
    }
}
