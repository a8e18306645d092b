/*
 * Syncs favorites with the api/mobile/favorites endpoint on the configured host. A POST sends the
 * given request as the body and parses a FavoritesResponse, while a GET passes a since date and
 * parses the same response type. Both calls are deferred with Single.fromCallable and run on
 * subscription.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.json.formatDate
import com.allenex.eventicious.api.model.operations.FavoritesRequest
import com.allenex.eventicious.api.model.operations.FavoritesResponse
import com.allenex.eventicious.network.Request
import com.allenex.eventicious.utils.uri.QueryBuilder
import io.reactivex.Single
import java.util.Date
import java.util.concurrent.Callable

class FavoritesApi(private val api: ApiClient2) : FavoritesApi2 {
    override fun syncFavorites(request: FavoritesRequest): Single<FavoritesResponse> {
        return Single.fromCallable(Callable {
            val apiRequest = Request()
            apiRequest.setMethod(Request.Method.POST)
            val uri = QueryBuilder().scheme(api.settings.scheme)
                .host(api.settings.baseHost)
                .path("api/mobile/favorites")
                .toString()
            apiRequest.setUrl(uri)
            // sendBodyForObject sends request as the POST body and maps the reply to
            // FavoritesResponse.
            return@Callable api.sendBodyForObject(apiRequest, FavoritesResponse::class, request)
        })
    }

    override fun getFavorites(since: Date): Single<FavoritesResponse> {
        return Single.fromCallable(Callable {
            val apiRequest = Request()
            apiRequest.setMethod(Request.Method.GET)
            val uri = QueryBuilder().scheme(api.settings.scheme)
                .host(api.settings.baseHost)
                .path("api/mobile/favorites")
                .param("since", since.formatDate(true, false))
                .toString()
            apiRequest.setUrl(uri)
            return@Callable api.sendForObject(apiRequest, FavoritesResponse::class)
        })
    }
}
