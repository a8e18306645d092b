/*
 * Keeps Android alarms for this device's favorite sessions in step with a sync signal, so that a
 * reminder broadcast reaches FavoritesAlarmReceiver shortly before each session starts. The
 * constructor subscribes at once. A false signal cancels every recorded alarm. A true signal
 * follows the session summaries and, on each changed list, cancels the old alarms and schedules
 * new ones. The keys of scheduled alarms are kept in the StateStore under FavoritesAlarms, which
 * is how cancelAlarms finds alarms made in an earlier run.
 */
package com.allenex.eventicious.services.favorites;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.utils.DeviceInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class FavoritesAlarmManager implements FavoritesComponent.AlarmScheduler {
    /**
     * 5 minutes is 300000 ms, subtracted from each session's start time.
     */
    private static final long REMINDER_LEAD_TIME =
            TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

    private final StateStore prefs;
    private final String deviceId;

    public FavoritesAlarmManager(Context context,
                                 EventDao.SessionDao sessionDao,
                                 AppApi.SyncSignal syncSignal,
                                 StateStore prefs) {
        super();

        this.prefs = prefs;

        this.deviceId = DeviceInfo.getAndroidId(context);

        // distinctUntilChanged ignores repeated values of the signal, so alarms are rebuilt only
        // when it flips. switchMap disposes the previous branch, which stops the session query
        // when the signal turns false.
        syncSignal.getSignal()
                .subscribeOn(Schedulers.io())
                .distinctUntilChanged()
                .switchMap(synced -> syncAlarms(context, sessionDao, synced))
                .subscribe();
    }

    private ObservableSource<?> syncAlarms(Context context, EventDao.SessionDao sessionDao, Boolean synced) {
        // After the one clearing pass, Observable.never keeps this branch alive without emitting,
        // so no further work happens until the signal changes again.
        if (!synced) {
            return Completable
                    .fromAction(() -> clearAlarms(context))
                    .andThen(Observable.never());
        } else {
            return sessionDao.findSessionSummaries(deviceId)
                    .distinctUntilChanged()
                    .doOnNext(rows -> resetAlarms(context, rows));
        }
    }

    private void clearAlarms(Context context) {
        cancelAlarms(context);
    }

    private void resetAlarms(Context context, List<EventDao.SessionDao.SessionRow> sessions) {
        cancelAlarms(context);
        scheduleAlarms(context, sessions);
    }

    private void cancelAlarms(Context context) {
        final Set<String> oldSet = prefs.getStringSet("FavoritesAlarms");
        // Each PendingIntent is rebuilt with the same action and request code (the key's hashCode)
        // that scheduleAlarms used; this is what lets AlarmManager.cancel match the earlier alarm.
        for (String key : oldSet) {
            final Intent intent = new Intent(context, FavoritesAlarmReceiver.class);
            intent.setAction(key);

            final PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, key.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Logger2.debug("FavoritesAlarms", "Removing alarm %s from schedule", key);

                alarmManager.cancel(pendingIntent);
            }
        }

        // Clearing the stored keys here means the record lists only the alarms that scheduleAlarms
        // sets afterwards.
        prefs.putStringSet2("FavoritesAlarms", null);
    }

    private void scheduleAlarms(Context context, List<EventDao.SessionDao.SessionRow> sessions) {
        final Set<String> newSet = new HashSet<>();
        for (EventDao.SessionDao.SessionRow session : sessions) {
            // The key combines session id and event id, for example alarm-session/12/3 for session
            // 12 of event 3. It serves as the intent action and, through hashCode, as the request
            // code.
            final String alarmKey =
                    String.format(Locale.US, "alarm-session/%s/%s", session.getId(), session.getEventId());

            if (session.getTitle() == null) {
                Logger2.warn("FavoritesAlarms", "Unable to schedule alarm %s: title is missing", alarmKey);
                continue;
            }

            if (session.getStartTime() == null) {
                Logger2.warn("FavoritesAlarms", "Unable to schedule alarm %s: startDate is missing", alarmKey);
                continue;
            }

            if (session.getEndTime() == null) {
                Logger2.warn("FavoritesAlarms", "Unable to schedule alarm %s: startDateUtc is missing", alarmKey);
                continue;
            }

            // Fires five minutes before the start time, so a 10:00 start gives 09:55. Times already in
            // the past are skipped instead of firing at once.
            final long alarmTime = session.getStartTime().getTime() - REMINDER_LEAD_TIME;
            final long currentTimeMillis = System.currentTimeMillis();
            // An alarm time equal to the current millisecond does not pass this check, so it is
            // still scheduled.
            if (currentTimeMillis > alarmTime) {
                Logger2.debug("FavoritesAlarms", "Alarm %s is not scheduled, as it is already expired", alarmKey);
                continue;
            }

            final Intent intent = new Intent(context, FavoritesAlarmReceiver.class);
            intent.setAction(alarmKey);
            // These extra names must match what FavoritesAlarmReceiver reads, because it drops the
            // broadcast if any of them is absent.
            intent.putExtra("alarm.eventId", session.getEventId());
            intent.putExtra("alarm.sessionId", session.getId());
            intent.putExtra("alarm.title", session.getTitle());

            final PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, alarmKey.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Logger2.debug("FavoritesAlarms", "Scheduling alarm %s at %s", alarmKey, new Date(alarmTime));

                // Only keys actually handed to AlarmManager are recorded. Rows skipped above, or a
                // missing AlarmManager, leave no key for cancelAlarms to process.
                newSet.add(alarmKey);

                // RTC_WAKEUP takes wall-clock milliseconds, which matches alarmTime taken from
                // Date.getTime, and wakes the device to deliver the broadcast.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        }

        prefs.putStringSet2("FavoritesAlarms", newSet);
    }
}
