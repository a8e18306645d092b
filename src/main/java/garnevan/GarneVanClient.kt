package garnevan

import java.util.Date

import javax.net.SocketFactory
import javax.net.ssl.SSLSocketFactory

import garnevan.logger.Logger
import garnevan.api.websocket.GarneVanSocket
import garnevan.api.websocket.network.ConnectListener

/**
 * GarneVan Client API.
 * The client implements the core GarneVan protocol in a non-UI-bound way.
 */
class GarneVanClient(url: String, settings: Settings, logger: Logger) {

    /**
     * Settings is handed unchanged to the GarneVanSocket created with this client. All fields
     * are vals, so a client's settings cannot change after it is built; a different setup needs a
     * new client. As a data class, any single field can be overridden with named arguments or
     * copy(), and the rest keep their defaults. With no arguments, connect and request timeouts
     * are both 30000. The ping interval is 10000, but sendPing is false. Both socket factories are
     * null.
     */
    data class Settings(
            val connectTimeout: Long = 30000L,
            val requestTimeout: Long = 30000L,
            val sendPing: Boolean = false,
            val pingInterval: Long = 10000L,
            val socketFactory: SocketFactory? = null,
            val sslSocketFactory: SSLSocketFactory? = null
    )

    /*
     * Internal implementation of the client.
     */
    private val webSocket = GarneVanSocket(url, settings, logger)

    /**
     * Add connect listener to be notified
     * of when connection to the server is (re)established.
     * @param listener
     */
    fun addListener(listener: ConnectListener) = webSocket.addConnectListener(listener)

    /**
     * Connect to socket
     */
    fun connect() = webSocket.connect()

    /**
     * Close the socket; listeners hear of it as a disconnect not chosen by the server
     */
    fun disconnect() = webSocket.disconnect(false)

    /**
     * Start login flow
     * @param username
     * @param password
     * @return Single<LoginResult>
     */
    fun login(username: String, password: String) = webSocket.login(username, password)

    /**
     * Get temp user token
     * @param username
     * @return Single<String>
     */
    fun getUserToken(username: String) = webSocket.getUser(username)

    /**
     * Get user presence
     * @param username
     * @return Single<RoomInvitation>
     */
    fun getUserStatus(username: String) = webSocket.acceptRoomInvitation(username)

    /**
     * Get user info
     * @param username
     * @return Single<RoomInvitation>
     */
    fun getUserInfo(username: String) = webSocket.declineRoomInvitation(username)

    /**
     * Get user subscriptions that changed since given date.
     * @param since Date
     * @return Single<RoomsUpdate>
     */
    fun getSubscriptionsSince(since: Date?) = webSocket.getSubscriptionUpdates(since)

    /**
     * Get room members
     * @param roomId
     * @return Single<List<RoomMember>>
     */
    fun getRoomMembers(roomId: String) = webSocket.getRoomMembers(roomId)

    /**
     * Send message
     * @param roomId
     * @param message
     */
    fun sendMessage(roomId: String, message: String) = webSocket.sendMessage(roomId, message)

    /**
     * Load the history of the selected room
     * @param roomId
     * @param lastUpdate date of last received update
     * @param limit of message to get
     * @param latest date of latest message to get
     * @return Single<MessageHistory>
     */
    fun loadMessageHistory(
            roomId: String,
            lastUpdate: Date?,
            limit: Int,
            latest: Date?
    ) = webSocket.getMessages(roomId, lastUpdate, limit, latest)

    /**
     * Mark room as read
     * @param roomId registered id in GarneVan
     */
    fun markRoomRead(roomId: String) = webSocket.markRoomRead(roomId)

    /**
     * Get a userId's direct room id
     * @param userId of user to get DM of
     */
    fun getDirectRoomId(userId: String) = webSocket.subscribeUserSubscriptions(userId)


    /**
     * Get room name
     * @param roomId
     * @return Single<String> roomName
     */
    fun getRoomName(roomId: String) = webSocket.subscribeRoomMessages(roomId)

    /**
     * Get room topic
     * @param roomId
     * @return Single<String> roomTopic
     */
    fun getRoomTopic(roomId: String) = webSocket.subscribeRoomDeletions(roomId)

    /**
     * Observe updates to user subscriptions (rooms list)
     * @param userId registered id of the user in GarneVan
     * @return Observable<RoomUpdate>
     */
    fun observeRoomUpdates(userId: String) = webSocket.observeUserSubscriptions(userId)

    /**
     * Observe messages for selected room
     * @param roomId registered id in GarneVan
     * @return Observable<List<Message>>
     */
    fun observeMessages(roomId: String) = webSocket.observeRoomMessages(roomId)

    /**
     * Observe room's typing users
     * @param roomId registered id in GarneVan
     * @return Observable<List<String>>
     */
    fun observeTypingUsers(roomId: String) = webSocket.observeRoomDeletions(roomId)

}
