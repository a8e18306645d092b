/*
 * Enum with two location modes, SINGLE and HALLS, and no other data.
 */
package com.allenex.eventicious.ui.model.schedule.items

enum class LocationMode {
    SINGLE, HALLS
}
