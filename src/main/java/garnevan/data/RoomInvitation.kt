package garnevan.data

/**
 * The current user's invitation status in a room after accepting or declining it.
 */
data class RoomInvitation(val roomId: String, val status: Room.Status) {
    companion object RoomStatusChangeParser
}
