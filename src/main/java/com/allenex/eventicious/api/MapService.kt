/*
 * Declares loading an event's maps: one global map, a list of indoor maps and a list of indoor map
 * infos. Each call identifies the event by a String id.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.map.GlobalMap
import com.allenex.eventicious.api.model.map.IndoorMap
import com.allenex.eventicious.api.model.map.IndoorMapInfo
import io.reactivex.Single

interface MapService {
    fun loadGlobalMap(eventId: String): Single<GlobalMap>
    fun loadIndoorMaps(eventId: String): Single<List<IndoorMap>>
    fun loadIndoorMapInfos(eventId: String): Single<List<IndoorMapInfo>>
}
