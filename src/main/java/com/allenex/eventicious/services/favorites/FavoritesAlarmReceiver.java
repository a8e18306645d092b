/*
 * Turns a reminder broadcast into a session notification. It needs the title, event id and session
 * id extras that FavoritesAlarmManager puts on each alarm intent, and logs and returns if any is
 * missing. Otherwise it shows a notification titled with the app name, whose text formats the
 * session title.
 */
package com.allenex.eventicious.services.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.notifications.NotificationDisplay;
import com.allenex.eventicious.services.notifications.NotificationSession;

import ooo.shpyu.R;

public final class FavoritesAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String title = intent.getStringExtra("alarm.title");
        if (title == null) {
            Logger2.warn("FavoriteAlarm", "Unable to display alarm notification: title is missing");
            return;
        }

        // -1 is the default used to detect a missing extra, so a real id of -1 would be rejected
        // too.
        final long eventId = intent.getLongExtra("alarm.eventId", -1);
        if (eventId == -1) {
            Logger2.warn("FavoriteAlarm", "Unable to display alarm notification: eventId is missing");
            return;
        }

        final long sessionId = intent.getLongExtra("alarm.sessionId", -1);
        if (sessionId == -1) {
            Logger2.warn("FavoriteAlarm", "Unable to display alarm notification: sessionId is missing");
            return;
        }

        final String notificationText = context.getString(R.string.session_notification_format, title);
        final NotificationSession notification = new NotificationSession(
                context.getString(R.string.app_name), notificationText, eventId, sessionId, title);
        NotificationDisplay.show(context, notification);
    }
}
