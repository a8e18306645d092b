/*
 * Holds an event's name, theme and optional background and event image.
 */
package com.allenex.eventicious.ui.model.events

import com.allenex.eventicious.db.entities.EventInfo

data class EventBrandingInfo(val background: String?, val eventImage: String?, val eventName: String, val theme: EventInfo.Theme)
