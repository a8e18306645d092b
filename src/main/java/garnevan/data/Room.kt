package garnevan.data

import java.util.Date

/**
 * The current user's subscription to a room: the room's id, kind and name with the user's unread
 * count, the room's creation date, the subscription's last change, the date of the room's last
 * message and the user's invitation status in it.
 */
data class Room(
        val id: String,
        val type: Type,
        val name: String,
        val open: Boolean,
        val alert: Boolean,
        @get:JvmName("getUnreadCount") val unread: Int,
        @get:JvmName("getCreatedAt") val timestamp: Date?,
        val updatedAt: Date?,
        @get:JvmName("getLastMessageDate") val lastSeen: Date?,
        val status: Status
) {
    enum class Type {
        PUBLIC, PRIVATE, DIRECT, LIVE, UNKNOWN;

        companion object RoomTypeParser
    }

    /**
     * PENDING: an invitation waits for this user's answer; WAITING: this user's invitation waits
     * for the other's answer.
     */
    enum class Status {
        PENDING, WAITING, ACCEPTED, BLOCKED, DECLINED;

        companion object RoomStatusParser
    }

    companion object RoomParser
}
