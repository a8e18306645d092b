/*
 * A chat message with its kind, room, text, sender and dates; sender and timestamp are read from
 * Java as getSender and getCreatedAt.
 */
package garnevan.data

import java.util.Date

data class Message(
        val id: String,
        val type: Type,
        val roomId: String,
        val text: String,
        @get:JvmName("getSender") val user: RoomMember?,
        @get:JvmName("getCreatedAt") val timestamp: Date?,
        val updatedAt: Date?
) {
    /**
     * UNSPECIFIED is a plain text message; the others are system messages.
     */
    enum class Type {
        UNSPECIFIED, USER_REMOVED, USER_ADDED, USER_JOINED, USER_LEFT, ROOM_NAME_CHANGED, MESSAGE_REMOVED, WELCOME;

        companion object MessageTypeParser
    }

    /**
     * Empty; parse extensions such as parseMessage are declared on it.
     */
    companion object MessageParser
}
