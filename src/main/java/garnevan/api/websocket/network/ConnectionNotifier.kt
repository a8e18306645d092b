package garnevan.api.websocket.network

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands the connection's events to every listener; a listener added twice is told once.
 */
class ConnectionNotifier {
    private val listeners = CopyOnWriteArraySet<ConnectListener>()

    fun addListener(listener: ConnectListener) {
        listeners.add(listener)
    }

    fun notifyConnected(sessionId: String) {
        listeners.forEach { it.onConnected(sessionId) }
    }

    fun notifyClosed(manual: Boolean) {
        listeners.forEach { it.onDisconnected(!manual) }
    }

    fun notifyFailure(throwable: Throwable) {
        listeners.forEach { it.onError(throwable) }
    }
}
