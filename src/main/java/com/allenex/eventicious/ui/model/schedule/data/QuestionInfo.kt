/*
 * Bundles the event, session and device ids, the question settings and an optional profile, which
 * may be null.
 */
package com.allenex.eventicious.ui.model.schedule.data

import com.allenex.eventicious.db.entities.ProfileEntity

data class QuestionInfo(val eventId: Long,
                        val sessionId: Long,
                        val deviceId: String,
                        val settings: QuestionSettings,
                        val profile: ProfileEntity?)
