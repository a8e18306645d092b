package com.allenex.eventicious.services.notifications;

import android.content.Context;

/**
 * What happens to one kind of notification: deliver when its push arrives, dismiss when the user
 * opens it from the notification shade.
 */
interface NotificationHandler<T extends NotificationBase> {

    void deliver(Context context, T notification);

    void dismiss(Context context, T notification);
}
