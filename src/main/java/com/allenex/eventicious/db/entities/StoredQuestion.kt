package com.allenex.eventicious.db.entities

import java.util.Date

/**
 * A question as the store keeps it: the fields of Question2, each one written by the converters
 * and the screens (QuestionEntity's setters).
 */
interface StoredQuestion : Question2 {
    override var id: Long

    override var eventId: Long

    override var sessionId: Long

    override var isRead: Boolean

    override var isDeleted: Boolean

    override var isAccepted: Boolean

    override var isSynced: Boolean

    override var isAnonymous: Boolean

    override var serverId: String?

    override var deviceId: String?

    override var attendeeId: Long?

    override var text: String?

    override var timestamp: Date?
}
