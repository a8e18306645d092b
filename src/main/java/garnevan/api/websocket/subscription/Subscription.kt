package garnevan.api.websocket.subscription

/**
 * A server stream: its [name] and the event within it ([param]), e.g. a room id.
 */
data class Subscription(val name: String, val param: String)
