package garnevan.api.websocket

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import garnevan.api.websocket.request.RequestCallback
import garnevan.api.websocket.subscription.Subscription
import garnevan.api.websocket.subscription.SubscriptionHandler
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.ConcurrentHashMap

/**
 * Matches the server's "ready" and "nosub" answers to subscribe requests, and routes the changes
 * it pushes ("changed") to the observables of their subscription.
 */
class SubscriptionManager {
    private val pending = ConcurrentHashMap<String, RequestCallback>()
    private val streams = ConcurrentHashMap<Subscription, Subject<JsonArray>>()

    fun register(id: String, request: RequestCallback) {
        pending[id] = request
    }

    /**
     * {"msg":"ready","subs":[ids]}
     */
    fun ready(response: JsonObject) {
        response.get("subs")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { id ->
            if (id.isJsonPrimitive) resolve(id.asString, response)
        }
    }

    /**
     * {"msg":"nosub","id":id,"error":{...}}
     */
    fun noSub(response: JsonObject) {
        response.get("id")?.takeIf { it.isJsonPrimitive }?.let { resolve(it.asString, response) }
    }

    /**
     * {"msg":"changed","collection":name,"fields":{"eventName":param,"args":[...]}}
     */
    fun changed(response: JsonObject) {
        val name = response.get("collection")?.takeIf { it.isJsonPrimitive }?.asString ?: return
        val fields = response.get("fields")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        val param = fields.get("eventName")?.takeIf { it.isJsonPrimitive }?.asString ?: return
        val args = fields.get("args")?.takeIf { it.isJsonArray }?.asJsonArray ?: return
        streams[Subscription(name, param)]?.onNext(args)
    }

    /**
     * Each observer gets the changes of [subscription] that arrive while it is subscribed, read
     * by the handler [createHandler] makes.
     */
    fun <T> subscription(subscription: Subscription, createHandler: () -> SubscriptionHandler<T>): Observable<T> =
            Observable.defer {
                val handler = createHandler()
                streams.getOrPut(subscription) { PublishSubject.create<JsonArray>().toSerialized() }
                        .flatMap { args -> handler.handle(args)?.let { Observable.just(it) } ?: Observable.empty() }
            }

    /**
     * The connection is lost: pending subscribe requests and every observer fail with [throwable].
     */
    fun fail(throwable: Throwable) {
        pending.keys.toList().forEach { id -> pending.remove(id)?.onError(throwable) }
        streams.keys.toList().forEach { key -> streams.remove(key)?.onError(throwable) }
    }

    private fun resolve(id: String, response: JsonObject) {
        pending.remove(id)?.run {
            try {
                onResponse(response)
            } catch (error: Throwable) {
                onError(error)
            }
        }
    }
}
