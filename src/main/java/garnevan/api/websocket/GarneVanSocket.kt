/*
 * Runs a JSON request/response and subscription protocol over a websocket, matching server replies
 * to requests by an id carried in each message. Each public call returns a Single that takes an
 * id, builds a request bound to the Single's emitter, registers it with the pending-request or
 * subscription store and then sends it, all on one single-thread scheduler and under a timeout.
 * onMessage parses every incoming frame, maps its "msg" field to a MessageType and dispatches it
 * through messageHandlers. onOpen sends the handshake, and handleSession takes the "connected"
 * reply, starts the optional ping cycle and tells listeners. Failures and closes clear the ping
 * timers, and failures also fail all pending requests and subscriptions.
 */
package garnevan.api.websocket

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import garnevan.GarneVanClient.Settings
import garnevan.logging.Logger
import garnevan.api.websocket.subscription.RoomDeletionSubscriptionHandler
import garnevan.api.websocket.subscription.RoomMessagesSubscriptionHandler
import garnevan.api.websocket.subscription.Subscription
import garnevan.api.websocket.subscription.UserSubscriptionHandler
import garnevan.api.websocket.network.ConnectListener
import garnevan.api.websocket.network.ConnectionNotifier
import garnevan.api.websocket.network.Socket
import garnevan.api.websocket.request.LoginRequest
import garnevan.api.websocket.request.MessagesRequest
import garnevan.api.websocket.request.Request
import garnevan.api.websocket.request.ResponseHandler
import garnevan.api.websocket.request.RoomBooleanRequest
import garnevan.api.websocket.request.RoomMembersRequest
import garnevan.api.websocket.request.SendMessageRequest
import garnevan.api.websocket.request.SetRoomStatusRequest
import garnevan.api.websocket.request.SubscribeRequest
import garnevan.api.websocket.request.UpdatesSinceRequest
import garnevan.api.websocket.request.UserRequest
import garnevan.util.UuidFormatter
import garnevan.data.LoginResult
import garnevan.data.Message
import garnevan.data.MessageHistory
import garnevan.data.RoomInvitation
import garnevan.data.RoomMember
import garnevan.data.RoomUpdate
import garnevan.data.RoomsUpdate
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class GarneVanSocket(url: String, settings: Settings, logger: Logger) : Socket(url, settings, logger) {
    /**
     * Connection lifecycle listener notifier
     */
    private val connectionNotifier = ConnectionNotifier()

    /**
     * Json parser for network messages
     */
    private val jsonParser = JsonParser()

    /**
     * Queue of pending response
     */
    private val pendingRequests = PendingRequests()

    /**
     * Manages GarneVan subscriptions and observables which are created from them
     */
    private val subscriptions = SubscriptionManager()

    /**
     * Provides unique ids for requests
     */
    private val requestCounter = AtomicLong(1L)

    /**
     * Sends, id allocation and request registration run on this single thread, so they happen one
     * at a time in the order they are subscribed.
     */
    private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    /**
     * Holds the ping timer and the pong wait. It is cleared on disconnect, failure, close and at
     * the start of each ping cycle, so at most one cycle is active.
     */
    private val disposables = CompositeDisposable()

    /**
     * Emits once for each pong received; schedulePing races it against a timeout.
     */
    private val messageSubject = PublishSubject.create<Unit>()

    /**
     * Dispatch table keyed by the parsed "msg" type. PING is answered with a pong and PONG feeds
     * messageSubject; a type missing from this map is logged as unsupported in onMessage.
     */
    private val messageHandlers = mapOf<MessageType, ((JsonObject) -> Unit)>(
            MessageType.PING to { createPongTimer() },
            MessageType.PONG to { messageSubject.onNext(Unit) },
            MessageType.CONNECTED to ::handleSession,
            MessageType.RESULT to ::handleResult,
            MessageType.READY to ::handleReady,
            MessageType.NOSUB to ::handleNoSub,
            MessageType.CHANGED to ::handleChanged
    )

    /**
     * The socket is prepared and the listener added before connect() runs, so the listener is
     * registered before any connection callback can reach it; every call also starts a connect.
     */
    fun addConnectListener(connectListener: ConnectListener) {
        prepareConnect()
        connectionNotifier.addListener(connectListener)
        connect()
    }

    /**
     * Ping timers are disposed before the base disconnect, so a pending pong timeout cannot
     * trigger another disconnect afterwards.
     */
    override fun disconnect(initiatedByServer: Boolean) {
        disposables.clear()
        super.disconnect(initiatedByServer)
    }

    fun markRoomRead(roomId: String): Completable {
        // The id is drawn from the counter when the Single is subscribed, so each subscription or
        // retry sends with a new id; the Boolean reply is dropped and only completion, an error or
        // a TimeoutException after requestTimeout ms reaches the caller.
        return Single.fromCallable(IdCallable(this))
                .flatMap { id -> request<Boolean>(id) { emitter -> RoomBooleanRequest(id, roomId, emitter) } }
                .subscribeOn(scheduler)
                .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)
                .ignoreElement()
    }

    /**
     * Subscribe to updates of authenticated user's room subscriptions
     */
    fun subscribeUserSubscriptions(userId: String): Single<String> {
        // Builds the same Subscription value as observeUserSubscriptions. This call sends the
        // subscribe request, while the observe call only obtains the stream from the subscription
        // manager.
        return subscribe(Subscription("stream-notify-user", "$userId/subscriptions-changed"))
    }

    /**
     * Subscribe to messages of a room
     */
    fun subscribeRoomMessages(roomId: String): Single<String> {
        return subscribe(Subscription("stream-room-messages", roomId))
    }

    /**
     * Subscribe to message deletions in a room
     */
    fun subscribeRoomDeletions(roomId: String): Single<String> {
        return subscribe(Subscription("stream-notify-room", "$roomId/deleteMessage"))
    }

    /**
     * Create observable for updates of authenticated user's room subscriptions
     */
    fun observeUserSubscriptions(userId: String): Observable<RoomUpdate> {
        // The lambda supplies the handler that turns this subscription's events into RoomUpdate
        // values.
        return subscriptions.subscription(Subscription("stream-notify-user", "$userId/subscriptions-changed")) {
            UserSubscriptionHandler()
        }
    }

    /**
     * Create observable for messages of a room
     */
    fun observeRoomMessages(roomId: String): Observable<List<Message>> {
        return subscriptions.subscription(Subscription("stream-room-messages", roomId)) {
            RoomMessagesSubscriptionHandler()
        }
    }

    /**
     * Create observable for deleted room messages
     */
    fun observeRoomDeletions(roomId: String): Observable<List<String>> {
        return subscriptions.subscription(Subscription("stream-notify-room", "$roomId/deleteMessage")) {
            RoomDeletionSubscriptionHandler()
        }
    }

    /**
     * Each opened connection restarts request ids at 1 and resets the pending store before the
     * handshake goes out.
     */
    override fun onOpen() {
        super.onOpen()
        requestCounter.set(1)
        pendingRequests.reset()

        Completable.fromAction {
            // Handshake advertising protocol versions "1", "pre2" and "pre1". The server's
            // "connected" reply is routed to handleSession, and running on the scheduler queues
            // this send behind any other send.
            send("{\"msg\":\"connect\",\"version\":\"1\",\"support\":[\"1\",\"pre2\",\"pre1\"]}")
        }.subscribeOn(scheduler).subscribe()
    }

    /**
     * Order matters: timers stop first, then every pending request and subscription receives the
     * throwable, and only then are listeners notified.
     */
    override fun onFailure(throwable: Throwable) {
        super.onFailure(throwable)
        disposables.clear()
        pendingRequests.fail(throwable)
        subscriptions.fail(throwable)
        connectionNotifier.notifyFailure(throwable)
    }

    /**
     * Unlike onFailure, a close does not fail pending requests or subscriptions; outstanding
     * requests end through their own timeouts.
     */
    override fun onClosed(manual: Boolean) {
        super.onClosed(manual)
        disposables.clear()
        connectionNotifier.notifyClosed(manual)
    }

    override fun onMessage(message: String?) {
        super.onMessage(message)

        // Any parse problem, including a null frame or a payload that is not a JSON object so
        // asJsonObject throws, is logged and the frame is ignored.
        val json = try {
            jsonParser.parse(message).asJsonObject
        } catch (e: Exception) {
            logger.log("Error parsing message: $message")
            return
        }
        if (json == null) {
            return
        }

        val type = try {
            // The type is the "msg" field upper-cased with Locale.US, for example "nosub" becomes
            // NOSUB, so the mapping does not depend on the device locale. A missing field or an
            // unknown name throws and is logged.
            MessageType.valueOf(json.get("msg").asString.toUpperCase(Locale.US))
        } catch (e: Exception) {
            logger.log("Unknown message type: " + message)
            return
        }

        val handler = messageHandlers[type]
        if (handler == null) {
            logger.log("Unsupported message: $message")
        } else {
            handler(json)
        }
    }

    /**
     * The returned Disposable is not stored anywhere, so the pong send is not cancelled by
     * disposables.clear().
     */
    private fun createPongTimer(): Disposable =
            Completable.fromAction { send("{\"msg\":\"pong\"}") }
                    .subscribeOn(scheduler)
                    .subscribe()

    private fun handleSession(response: JsonObject) {
        // A "connected" message without a string "session" field counts as a failed connection, so
        // pending work and listeners all receive the exception and no ping cycle starts.
        val sessionId = try {
            response.get("session").asString
        } catch (e: Exception) {
            pendingRequests.fail(e)
            subscriptions.fail(e)
            connectionNotifier.notifyFailure(e)
            return
        }
        // Ping cycle runs only when settings.sendPing is true.
        if (settings.sendPing) {
            schedulePing()
        }
        connectionNotifier.notifyConnected(sessionId)
    }

    private fun handleResult(response: JsonObject) {
        // A result without an id cannot be matched to a request, so it is logged and dropped;
        // otherwise resolve hands it to the handler that request() registered under the same id.
        val id = try {
            response.get("id").asString
        } catch (e: Exception) {
            logger.log("Message id is missing. Skip result: $response")
            return
        }
        pendingRequests.resolve(id, response)
    }

    /**
     * Ready, nosub and changed messages are passed unchanged to the subscription manager.
     */
    private fun handleReady(response: JsonObject) {
        subscriptions.ready(response)
    }

    private fun handleNoSub(response: JsonObject) {
        subscriptions.noSub(response)
    }

    private fun handleChanged(response: JsonObject) {
        subscriptions.changed(response)
    }

    /**
     * Sends a ping after the ping interval and waits for the pong; a pong schedules the next ping,
     * a missing pong disconnects
     */
    private fun schedulePing() {
        // Disposes the previous cycle, including the pong wait whose callback called this method,
        // so repeated pongs never stack timers.
        disposables.clear()
        // Example with pingInterval 30000 and requestTimeout 10000: the ping is sent after 30 s; a
        // pong within the next 10 s starts a new 30 s wait, and silence for 10 s disconnects.
        disposables.add(Observable.timer(settings.pingInterval, TimeUnit.MILLISECONDS)
                .flatMap {
                    Observable.fromCallable { send("{\"msg\":\"ping\"}") }
                            .subscribeOn(scheduler)
                            .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)
                }
                .subscribe({ requestResult ->
                    val pong = Observable.ambArray(
                            Observable.timer(settings.requestTimeout, TimeUnit.MILLISECONDS).map { 0 },
                            messageSubject.map { 1 })
                            .subscribe { type ->
                                if (type == 1) {
                                    // A pong arrived first, so the next cycle starts and clears
                                    // this one.
                                    schedulePing()
                                } else if (type == 0) {
                                    // The timer won the race, meaning no pong arrived within
                                    // requestTimeout ms.
                                    logger.log("Pong was not received from the server. Disconnecting.")
                                    disconnect(true)
                                }
                            }
                    // Adding the pong wait to the same composite lets disconnect, failure, close
                    // or the next cycle cancel it.
                    disposables.add(pong)
                }, { throwable ->
                    logger.log("Ping was not sent to the server. Reason: $throwable")
                    // A send error, or a send that does not finish within requestTimeout ms, also
                    // ends the connection.
                    disconnect(true)
                }))
    }

    /**
     * Create an observable to log into Rocket.Chat
     */
    fun login(username: String, password: String): Single<LoginResult> =
            Single.fromCallable(IdCallable(this))
                    .flatMap { id -> request<LoginResult>(id) { emitter -> LoginRequest(id, username, password, emitter) } }
                    .subscribeOn(scheduler)
                    .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)

    /**
     * Create an observable to get user data
     */
    fun getUser(username: String): Single<String> =
            Single.fromCallable(IdCallable(this))
                    .flatMap { id -> request<String>(id) { emitter -> UserRequest(id, username, emitter) } }
                    .subscribeOn(scheduler)
                    .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)

    /**
     * Create an observable to accept invitation
     */
    fun acceptRoomInvitation(username: String): Single<RoomInvitation> =
            Single.fromCallable(IdCallable(this))
                    .flatMap { id -> request<RoomInvitation>(id) { emitter -> SetRoomStatusRequest(id, username, SetRoomStatusRequest.Action.ACCEPT, emitter) } }
                    .subscribeOn(scheduler)
                    .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)

    /**
     * Create an observable to decline invitation
     */
    fun declineRoomInvitation(username: String): Single<RoomInvitation> =
            Single.fromCallable(IdCallable(this))
                    .flatMap { id -> request<RoomInvitation>(id) { emitter -> SetRoomStatusRequest(id, username, SetRoomStatusRequest.Action.DECLINE, emitter) } }
                    .subscribeOn(scheduler)
                    .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)

    /**
     * Create an observable to get room subscriptions updates
     */
    fun getSubscriptionUpdates(updatedAt: Date?): Single<RoomsUpdate> =
            Single.fromCallable(IdCallable(this))
                    .flatMap { id -> request<RoomsUpdate>(id) { emitter -> UpdatesSinceRequest(id, updatedAt, emitter) } }
                    .subscribeOn(scheduler)
                    .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)

    /**
     * Create an observable to get room members
     */
    fun getRoomMembers(roomId: String): Single<List<RoomMember>> =
            Single.fromCallable(IdCallable(this))
                    .flatMap { id -> request<List<RoomMember>>(id) { emitter -> RoomMembersRequest(id, roomId, emitter) } }
                    .subscribeOn(scheduler)
                    .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)

    /**
     * Create an observable to send a message
     */
    fun sendMessage(roomId: String, message: String): Single<Message> =
            Single.fromCallable(IdCallable(this))
                    .flatMap { id ->
                        request<Message>(id) { emitter ->
                            val messageId = UuidFormatter.format(UUID.randomUUID())
                            // A fresh random message id is made inside the request factory, so
                            // every subscription of this Single sends a new id, separate from the
                            // numeric request id.
                            SendMessageRequest(id, messageId, roomId, message, emitter)
                        }
                    }
                    .subscribeOn(scheduler)
                    .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)

    /**
     * Create an observable to get room messages
     */
    fun getMessages(roomId: String, lastUpdated: Date?, deletedCount: Int, previousLastUpdated: Date?): Single<MessageHistory> =
            Single.fromCallable(IdCallable(this))
                    .flatMap { id ->
                        request<MessageHistory>(id) { emitter -> MessagesRequest(id, roomId, lastUpdated, deletedCount, previousLastUpdated, emitter) }
                    }
                    .subscribeOn(scheduler)
                    .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)

    /**
     * Creates the request on subscription, registers it as pending under [id] and sends it
     */
    private fun <T> request(id: String, createRequest: (SingleEmitter<T>) -> Request<T>): Single<T> {
        // Runs once per subscription. The handler is registered before the frame is sent, so even
        // an immediate reply finds it. The emitter is completed when pendingRequests resolves this
        // id.
        return Single.create<T> { emitter ->
            val request = createRequest(emitter)
            pendingRequests.register(id, request as ResponseHandler)
            send(request.getRequestString())
        }
    }

    private fun subscribe(subscription: Subscription): Single<String> {
        // Subscription ids are formatted random UUIDs rather than counter values, so they never
        // clash with the numeric request ids.
        return Single.fromCallable(UuidSupplier)
                .flatMap { id ->
                    Single.create<String> { emitter ->
                        val request = SubscribeRequest(id, subscription, emitter)
                        subscriptions.register(id, request)
                        send(request.getRequestString())
                    }
                }
                .subscribeOn(scheduler)
                .timeout(settings.requestTimeout, TimeUnit.MILLISECONDS)
    }

    /**
     * Supplies sequential request ids from the socket's counter
     */
    private class IdCallable(private val socket: GarneVanSocket) : Callable<String> {
        /**
         * getAndIncrement hands out distinct values across threads; right after onOpen the first
         * call returns "1" and the next returns "2".
         */
        override fun call(): String {
            return socket.requestCounter.getAndIncrement().toString()
        }
    }

    /**
     * Returns a newly formatted random UUID on every call.
     */
    object UuidSupplier : Callable<String> {
        override fun call(): String {
            return UuidFormatter.format(UUID.randomUUID())
        }
    }
}
