/*
 * Builds GET requests on an ApiClient2 from a path and content name, runs them lazily inside an
 * RxJava Single, and turns the response into a typed value. One overload lets Gson bind the UTF-8
 * body stream straight to a class; the other passes the parsed JSON tree to a caller-supplied
 * mapper. parseList converts each element of a JSON array to one type.
 */
package com.allenex.eventicious.api

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.allenex.eventicious.logging.Logger2
import com.allenex.eventicious.network.Request
import io.reactivex.Single
import java.io.InputStreamReader
import kotlin.reflect.KClass

inline fun <T : Any> ApiClient2.fetchMapped(contentPath: String, contentName: String, type: KClass<T>): Single<T> =
        Single.fromCallable {
            val request = Request().apply {
                setMethod(Request.Method.GET)
                setPath(contentPath.appendIfMissing('/') + contentName)
            }
            // use closes the reader, and with it the body stream, once Gson has finished reading.
            InputStreamReader(execute(request).streamBody2(), Charsets.UTF_8)
                    .use { reader -> Gson().fromJson(reader, type.java) }
        }

inline fun <T : Any> ApiClient2.fetchMapped(contentPath: String, contentName: String, crossinline action: (JsonElement) -> T): Single<T> =
        Single.fromCallable {
            val request = Request().apply {
                setMethod(Request.Method.GET)
                setPath(contentPath.appendIfMissing('/') + contentName)
            }
            // The mapper runs inside the callable, so anything it throws also surfaces as an error
            // of the Single.
            action(execute(request).jsonBody())
        }

fun <T : Any> JsonArray.parseList(type: KClass<T>): List<T> {
    // One Gson instance is reused for every element.
    val gson = Gson()
    // Elements that fail to parse are logged and skipped
    return mapNotNull {
        try {
            gson.fromJson(it, type.java)
        } catch (e: JsonIOException) {
            Logger2.error("Json", "Unable to parse json object", e)
            null
        } catch (e: JsonSyntaxException) {
            Logger2.error("Json", "Unable to parse json object", e)
            null
        }
    }
}
