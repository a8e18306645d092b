package garnevan.api.websocket

/**
 * The "msg" values of the server's frames that the socket handles.
 */
enum class MessageType {
    CONNECTED, PING, PONG, RESULT, READY, NOSUB, CHANGED
}
