package com.allenex.eventicious.db.entities

import java.util.Date

/**
 * A question asked in a session, as the screens show it.
 */
interface Question2 {
    val id: Long

    val eventId: Long

    val sessionId: Long

    val isRead: Boolean

    val isDeleted: Boolean

    val isAccepted: Boolean

    val isSynced: Boolean

    val isAnonymous: Boolean

    val serverId: String?

    val deviceId: String?

    val attendeeId: Long?

    val text: String?

    val timestamp: Date?

    /**
     * The device of the question's author: the key its likes are counted under.
     */
    val authorDeviceId: String?
        get() = deviceId

    /**
     * Uploaded: the server knows the question by its id, so it can be liked.
     */
    val isPublished: Boolean
        get() = serverId != null

    val publishedDate: Date?
        get() = timestamp
}
