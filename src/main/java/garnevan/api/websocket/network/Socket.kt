package garnevan.api.websocket.network

import garnevan.GarneVanClient.Settings
import garnevan.api.GarneVanException
import garnevan.log.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

/**
 * One websocket connection to [url] over OkHttp. Subclasses hear of its open, text frames,
 * failure and close; events of a socket that was already dropped are not passed on.
 */
abstract class Socket(private val url: String, protected val settings: Settings, protected val logger: Logger) {

    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
                .connectTimeout(settings.connectTimeout, TimeUnit.MILLISECONDS)
                // The server may stay silent between pings: no read timeout on the open socket.
                .readTimeout(0, TimeUnit.MILLISECONDS)
        settings.socketFactory?.let { builder.socketFactory(it) }
        @Suppress("DEPRECATION")
        settings.sslSocketFactory?.let { builder.sslSocketFactory(it) }
        builder.build()
    }

    @Volatile
    private var webSocket: WebSocket? = null

    /**
     * Drops the current socket without telling anyone, so that the next connect() opens a fresh
     * one: a connection that failed its handshake stays open otherwise.
     */
    fun prepareConnect() {
        val current = synchronized(this) { webSocket.also { webSocket = null } }
        current?.cancel()
    }

    /**
     * Opens the connection unless one is open or opening.
     */
    fun connect() {
        synchronized(this) {
            if (webSocket == null) {
                webSocket = client.newWebSocket(Request.Builder().url(url).build(), Listener())
            }
        }
    }

    /**
     * Closes the connection; [initiatedByServer] tells whether this is a reaction to the server
     * (a missing pong) rather than the user's wish.
     */
    open fun disconnect(initiatedByServer: Boolean) {
        val current = synchronized(this) { webSocket.also { webSocket = null } } ?: return
        current.close(NORMAL_CLOSURE, null)
        onClosed(!initiatedByServer)
    }

    fun send(message: String) {
        val current = webSocket ?: throw GarneVanException("Not connected")
        if (!current.send(message)) {
            throw GarneVanException("The connection is closing")
        }
    }

    open fun onOpen() {
        logger.info("Connected to %s", url)
    }

    open fun onMessage(message: String?) {
    }

    open fun onFailure(throwable: Throwable) {
        logger.warn("Connection to %s failed: %s", url, throwable)
    }

    open fun onClosed(manual: Boolean) {
        logger.info("Connection to %s closed", url)
    }

    /**
     * Takes the socket out of use if it is still the current one; true if it was.
     */
    private fun drop(socket: WebSocket): Boolean = synchronized(this) {
        (webSocket === socket).also { if (it) webSocket = null }
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (webSocket === this@Socket.webSocket) this@Socket.onOpen()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (webSocket === this@Socket.webSocket) this@Socket.onMessage(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(NORMAL_CLOSURE, null)
            if (drop(webSocket)) this@Socket.onClosed(false)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (drop(webSocket)) this@Socket.onClosed(false)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (drop(webSocket)) this@Socket.onFailure(t)
        }
    }

    private companion object {
        const val NORMAL_CLOSURE = 1000
    }
}
