/*
 * Loads map data for a content path by passing a fixed file name to fetchMapped. The global map is
 * parsed straight into GlobalMap, while both indoor files go through mappers that read their
 * "maps" array.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.map.GlobalMap

class MapApiImpl(private val api: ApiClient2) : MapService {

    override fun loadGlobalMap(contentPath: String) = api.fetchMapped(contentPath, "GlobalMap.json", GlobalMap::class)

    override fun loadIndoorMaps(contentPath: String) = api.fetchMapped(contentPath, "IndoorMap.json", IndoorMapsMapper)

    override fun loadIndoorMapInfos(contentPath: String) = api.fetchMapped(contentPath, "IndoorMapCollection.json", IndoorMapInfosMapper)
}
