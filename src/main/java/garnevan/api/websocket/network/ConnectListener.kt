package garnevan.api.websocket.network

/**
 * Told when the connection to the server is (re)established, closed or fails.
 */
interface ConnectListener {
    /**
     * The server accepted the handshake and opened the session [sessionId].
     */
    fun onConnected(sessionId: String)

    /**
     * The connection closed; [byServerChoice] is false when this side closed it on purpose.
     */
    fun onDisconnected(byServerChoice: Boolean)

    fun onError(throwable: Throwable)
}
