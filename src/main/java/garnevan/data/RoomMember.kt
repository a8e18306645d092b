package garnevan.data

/**
 * A user as the server describes it in room members and message senders.
 */
data class RoomMember(val id: String, val username: String, val name: String?) {
    companion object UserParser
}
