/*
 * Builds and posts system notifications for any NotificationBase. It ensures the notification
 * channel exists on Android O and later, fills a compat builder from the notification's title,
 * message and style, lets a caller-supplied configurer adjust the builder, then attaches a
 * PendingIntent that reopens MainActivity with the notification as an extra and posts it under the
 * notification's own id. The plain show path passes a configurer that changes nothing.
 */
package com.allenex.eventicious.services.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.MainActivity;

import ooo.shpyu.R;

public final class NotificationDisplay {

    /**
     * Runs on the builder after the standard fields are set and before the content intent is
     * attached, so it can override any of those fields.
     */
    @FunctionalInterface
    interface NotificationConfigurer {

        void configure(NotificationCompat.Builder notification);
    }

    private static final NotificationConfigurer DEFAULT_CONFIGURER = NotificationDisplay::applyDefaults;

    public static void show(Context context, NotificationBase notification) {
        showConfigured(context, notification, DEFAULT_CONFIGURER);
    }

    public static void showConfigured(Context context, NotificationBase notification,
                                      NotificationConfigurer configurer) {
        NotificationManager notifications = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifications == null) {
            Logger2.error("NotificationService",
                    "Unable to display notification: system notification manager is missing");

            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // runs on every call.
            NotificationChannel channel = new NotificationChannel("eventicious",
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);

            notifications.createNotificationChannel(channel);
        }

        // The builder uses the same channel id as the channel created above; before O the channel
        // id is ignored and the priority below applies instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "eventicious");

        builder.setSmallIcon(R.drawable.notification);
        builder.setContentTitle((CharSequence) notification.getTitle());
        builder.setContentText(notification.getMessage());
        builder.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.dark));
        builder.setStyle(notification.createNotification());
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setDefaults(Notification.DEFAULT_ALL);

        configurer.configure(builder);

        Intent intent = new Intent(context, MainActivity.class);
        // The notification travels as a Parcelable extra, which is why every subclass implements
        // writeToParcel and a CREATOR.
        intent.putExtra("notification", notification);

        // The request code is the notification's hashCode; pending intents for the same activity
        // with equal request codes match, and FLAG_UPDATE_CURRENT then replaces the stored extra
        // with this notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notification.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        // Posting with an id that is already shown replaces that notification.
        notifications.notify(notification.getNotificationId(), builder.build());
    }

    private static void applyDefaults(NotificationCompat.Builder builder) {
        // Plain notifications need no extra configuration
    }
}
