/*
 * On construction, fetches the chat room ids on the io scheduler and, on the main thread, cancels
 * the system notification whose id is each room id's hashCode. Nothing happens when the
 * notification manager is unavailable or the room list is empty.
 */
package com.allenex.eventicious.services.notifications;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;

import com.allenex.eventicious.db.EventDao;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

final class NotificationCanceller {

    @SuppressLint("CheckResult")
    NotificationCanceller(Context context, EventDao.ChatDao chat) {
        NotificationManager notifications = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifications == null) {
            return;
        }

        // An empty room list is filtered out, so the subscriber only receives lists holding at
        // least one id.
        chat.findRoomIds()
                .filter((io.reactivex.functions.Predicate<List<String>>) NotificationCanceller::isNotEmpty)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<List<String>>) rooms -> cancelAll(notifications, rooms));
    }

    private static boolean isNotEmpty(List rooms) {
        return rooms.size() > 0;
    }

    private static void cancelAll(NotificationManager notifications, List<String> rooms) {
        for (String roomId : rooms) {
            // Cancelling an id with no posted notification does nothing, so rooms without a
            // notification need no check.
            notifications.cancel(roomId.hashCode());
        }
    }
}
