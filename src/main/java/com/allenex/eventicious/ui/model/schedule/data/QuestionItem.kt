/*
 * Data class implementing Question2 by overriding each of its properties as a constructor value.
 * Server id, device id and attendee id may be null, while the text and timestamp are always
 * present.
 */
package com.allenex.eventicious.ui.model.schedule.data

import com.allenex.eventicious.db.entities.Question2
import java.util.Date

data class QuestionItem(
        override val id: Long,
        override val eventId: Long,
        override val sessionId: Long,
        override val isRead: Boolean,
        override val isDeleted: Boolean,
        override val isAccepted: Boolean,
        override val isSynced: Boolean,
        override val isAnonymous: Boolean,
        override val serverId: String?,
        override val deviceId: String?,
        override val attendeeId: Long?,
        override val text: String,
        override val timestamp: Date
) : Question2
