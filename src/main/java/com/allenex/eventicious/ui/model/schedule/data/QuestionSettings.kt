/*
 * Holds the premoderation flag, exposed to Java as isHasPremoderation(), and moderator ids.
 */
package com.allenex.eventicious.ui.model.schedule.data

data class QuestionSettings(@get:JvmName("isHasPremoderation") val hasPremoderation: Boolean,
                            val moderators: List<Long>)
