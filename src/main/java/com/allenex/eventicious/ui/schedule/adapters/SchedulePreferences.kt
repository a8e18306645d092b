/*
 * Stores a user's last chosen schedule day and location in StateStore, keyed by userId, and reads
 * them back with -1 as the fallback when nothing is stored.
 */
package com.allenex.eventicious.ui.schedule.adapters

import com.allenex.eventicious.services.StateStore
import com.allenex.eventicious.utils.DateUtils2
import java.util.Date

class SchedulePreferences(private val userId: Long, private val preferencesManager: StateStore) {
    companion object {
        private const val currentDayKey = "current_day_"
        private const val currentLocationIdKey = "current_location_id"
    }

    fun saveDate(day: Date) {
        // The key embeds the value of DateUtils2.currentDay() at call time, so a saved day is
        // found again only while that value stays the same; the location key has no such suffix.
        preferencesManager.putEventLong(userId, currentDayKey + DateUtils2.currentDay(), day.time)
    }

    fun saveLocationId(locationId: Long) {
        preferencesManager.putEventLong(userId, currentLocationIdKey, locationId)
    }

    fun getDateMillis() =
            preferencesManager.getEventLong(userId, currentDayKey + DateUtils2.currentDay(), -1)

    fun getLocationId(): Long {
        return preferencesManager.getEventLong(userId, currentLocationIdKey, -1)
    }

    fun clear() {
        preferencesManager.removeEventKey(userId, currentDayKey + DateUtils2.currentDay())
        preferencesManager.removeEventKey(userId, currentLocationIdKey)
    }
}
