/*
 * Declares the favorites calls as RxJava Singles. One sends a FavoritesRequest, the other takes a
 * since Date, and both emit a FavoritesResponse.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.operations.FavoritesRequest
import com.allenex.eventicious.api.model.operations.FavoritesResponse
import io.reactivex.Single
import java.util.Date

/**
 * Favorites
 */
interface FavoritesApi2 {
    fun syncFavorites(request: FavoritesRequest): Single<FavoritesResponse>
    fun getFavorites(since: Date): Single<FavoritesResponse>
}
