/*
 * Parses a GlobalMap from JSON with Gson, then saves the map row and its pins through
 * relationStore. It reads them back by event id. A pin with no "type" gets a null icon, and a
 * colour string that cannot be read falls back to 0xFF1E88E5.
 */
package com.allenex.eventicious.db

import com.allenex.eventicious.api.model.map.GlobalMap
import com.allenex.eventicious.converters.toGlobalMapEntity
import com.allenex.eventicious.converters.toGlobalMapPinEntities
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The outdoor map from its JSON, saved and read back the way the map screen reads it: the map
 * type, and each pin's icon name and colour.
 */
@RunWith(RobolectricTestRunner::class)
class GlobalMapStoreTest : AppDatabaseTest() {
    @Test
    fun pinsKeepTheirIconAndColourAndPinsWithoutAColourGetTheDefault() {
        // The second pin has no type and an unreadable colour, so it exercises both fallbacks.
        val map = Gson().fromJson("""{"mapType": "satellite", "pins": [
            {"id": 41, "latitude": 38.7, "longitude": -9.1, "title": "Expo", "type": "star", "color": "#E53935"},
            {"id": 42, "latitude": 38.8, "longitude": -9.2, "title": "Metro", "color": "not a colour"}]}""", GlobalMap::class.java)
        val store = database.relationStore
        store.save(map.toGlobalMapEntity(eventId)).blockingAwait()
        store.saveAll(toGlobalMapPinEntities(map.pins, eventId, "en")).blockingAwait()

        assertEquals("satellite", store.findById(eventId).blockingFirst().mapType)
        // The pins are sorted by id so the checks do not depend on the order the store returns
        // them in.
        val pins = store.findAllLinks(eventId).blockingFirst().sortedBy { it.id }
        assertEquals(listOf("star", null), pins.map { it.icon })
        // "#E53935" is stored as opaque ARGB. toInt() is needed because 0xFFE53935 is a Long
        // literal beyond the Int range.
        assertEquals(listOf(0xFFE53935.toInt(), 0xFF1E88E5.toInt()), pins.map { it.color })
    }
}
