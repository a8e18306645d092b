package com.allenex.eventicious.ui.model.schedule.questions

import com.allenex.eventicious.db.entities.Question2
import java.util.Date

/**
 * A question as the questions tab lists it, copied from its stored row together with the author's
 * device id (the key its likes are counted under).
 */
data class QuestionData(
        override val id: Long,
        override val eventId: Long,
        override val sessionId: Long,
        override val isRead: Boolean,
        override val serverId: String?,
        override val isAccepted: Boolean,
        override val text: String,
        override val isAnonymous: Boolean,
        override val authorDeviceId: String?,
        override val deviceId: String?,
        override val attendeeId: Long?,
        override val isSynced: Boolean,
        override val timestamp: Date
) : Question2 {
    /**
     * The list is read without the deleted rows.
     */
    override val isDeleted: Boolean
        get() = false
}
