package com.allenex.eventicious.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.allenex.eventicious.network.FormPart
import com.allenex.eventicious.network.NetworkManager
import com.allenex.eventicious.network.Request
import kotlin.reflect.KClass

/**
 * API client that sends JSON request bodies and reads JSON responses.
 */
class ApiClient2(networkManager: NetworkManager, apiSettings: MobileApiSettings) :
    ApiClient(networkManager, apiSettings) {

    companion object {

        /**
         * Request bodies go out as one text form part with type application/json and UTF-8, not as
         * a raw body.
         */
        private fun String.toMultipartBody() =
            FormPart.textPart("application/json; charset=utf-8", this)

    }

    /**
     * Sends the request and returns a body as a [JsonElement].
     */
    fun addAuthHeaders(request: Request) =
        execute(request).jsonBody

    /**
     * Adds a body to the request, sends it and returns the response body as a [JsonElement].
     */
    fun sendWithBody(request: Request, requestObject: Any): JsonElement {
        // This replaces any body already set on the request. A JsonElement is written with its own
        // toString. Anything else goes through a fresh default Gson, so no custom adapters or
        // naming policies apply.
        request.body =
            if (requestObject is JsonElement) {
                requestObject.toString().toMultipartBody()
            } else {
                Gson().toJson(requestObject).toMultipartBody()
            }

        return execute(request).jsonBody
    }

    /**
     * Sends the request and parse the response body to [responseType].
     */
    fun <T : Any> sendForType(request: Request, responseType: KClass<T>): T =
        execute(request).parseBody(responseType)

    /**
     * Adds a body to the request, sends it and parse the response body to [responseType].
     */
    fun <T : Any> sendWithBodyForType(request: Request, responseType: KClass<T>, requestObject: Any): T {
        // This uses the same encoding as sendWithBody and also overwrites any existing body.
        request.body =
            if (requestObject is JsonElement) {
                requestObject.toString().toMultipartBody()
            } else {
                Gson().toJson(requestObject).toMultipartBody()
            }

        // A reply that does not fit responseType fails here, inside the caller's fromCallable.
        return execute(request).parseBody(responseType)
    }

    // The names the clients call the same sends by.
    fun sendJsonRequest(request: Request): JsonElement = addAuthHeaders(request)

    fun <T : Any> sendForObject(request: Request, responseType: KClass<T>): T =
        sendForType(request, responseType)

    fun <T : Any> sendBodyForObject(request: Request, responseType: KClass<T>, requestObject: Any): T =
        sendWithBodyForType(request, responseType, requestObject)

}
