/*
 * Maps stored integer codes to tag visibility states.
 */
package com.allenex.eventicious.ui.model.schedule.tags.items

enum class TagVisibility(private val value: Int) {
    VISIBLE_IN_SCHEDULE(1),
    INVISIBLE_IN_SCHEDULE(0),
    NEVER(-1);

    companion object {
        fun fromValue(value: Int): TagVisibility {
            // Any unmatched code, such as 5, yields NEVER.
            return values().firstOrNull { it.value == value } ?: NEVER
        }
    }
}
