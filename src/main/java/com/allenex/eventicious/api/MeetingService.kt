/*
 * Declares loading the list of meetings for one user id.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.user.Meeting
import io.reactivex.Single

interface MeetingService {
    fun loadMeetings(userId: Long): Single<List<Meeting>>
}
