package garnevan.data

/**
 * One page of a room's messages, newest first, and the number of unread messages not in it.
 */
data class MessageHistory(val messages: List<Message>, val unread: Int) {
    companion object MessagesPageParser
}
