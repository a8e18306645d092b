/*
 * Turns a JSON object into the IndoorMapInfo list parsed from its "maps" array; MapApiImpl uses it
 * for IndoorMapCollection.json.
 */
package com.allenex.eventicious.api

import com.google.gson.JsonElement
import com.allenex.eventicious.api.model.map.IndoorMapInfo

internal object IndoorMapInfosMapper: (JsonElement) -> List<IndoorMapInfo> {
    override fun invoke(json: JsonElement): List<IndoorMapInfo> {
        return json.asJsonObject["maps"].asJsonArray.parseList(IndoorMapInfo::class)
    }
}
