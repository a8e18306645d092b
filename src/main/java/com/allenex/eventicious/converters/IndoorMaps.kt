/*
 * Pairs a list of indoor maps with a list of indoor pins.
 */
package com.allenex.eventicious.converters

import com.allenex.eventicious.db.entities.IndoorMap2
import com.allenex.eventicious.db.entities.IndoorPin

data class IndoorMaps(
    val maps: List<IndoorMap2>,
    val pins: List<IndoorPin>
)
