/*
 * Turns a JSON object into the IndoorMap list parsed from its "maps" array; MapApiImpl uses it for
 * IndoorMap.json.
 */
package com.allenex.eventicious.api

import com.google.gson.JsonElement
import com.allenex.eventicious.api.model.map.IndoorMap

internal object IndoorMapsMapper: (JsonElement) -> List<IndoorMap> {
    override fun invoke(json: JsonElement): List<IndoorMap> {
        return json.asJsonObject["maps"].asJsonArray.parseList(IndoorMap::class)
    }
}
