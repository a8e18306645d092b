/*
 * Handles alert pushes: delivery posts a system notification through NotificationDisplay, and
 * dismiss shows an in-app dialog with a single OK button instead.
 */
package com.allenex.eventicious.services.notifications;

import android.content.Context;
import android.text.TextUtils;

import com.allenex.eventicious.system.DialogListeners;

import ooo.shpyu.R;

final class AlertNotificationHandler implements NotificationHandler<NotificationAlert> {

    @Override
    public void deliver(Context context, NotificationAlert notification) {
        // Delivery uses the default configurer, so no large icon or other extra builder settings
        // are applied.
        showSystemNotification(context, notification);
    }

    @Override
    public void dismiss(Context context, NotificationAlert notification) {
        showAlertDialog(context, notification);
    }

    public void showAlertDialog(Context context, NotificationAlert event) {
        // The dialog falls back to the title when the alert's own message is null or empty, so a
        // title-only alert still shows readable text.
        String message = !TextUtils.isEmpty(event.getMessage2()) ? event.getMessage2() : event.getTitle();

        new android.support.v7.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
                .show();
    }

    public void showSystemNotification(Context context, NotificationAlert event) {
        NotificationDisplay.show(context, event);
    }
}
