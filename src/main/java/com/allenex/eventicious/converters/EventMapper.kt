/*
 * Maps API events to EventInfo database entities. The theme, registration and readiness enums are
 * translated, with a fallback for every unlisted value. toEventInfoList applies this to each
 * event.
 */
package com.allenex.eventicious.converters

import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.api.model.event.Event
import com.allenex.eventicious.db.entities.EventInfo
import com.allenex.eventicious.db.entities.EventInfoEntity

fun Event.toEventInfo(): EventInfo {
    val event = this
    return EventInfoEntity().apply {
        setId(event.uuid)
        setKey(event.key)
        setIcon(event.icon)
        setBackground(event.background)
        setThumbnail(event.thumbnail)
        setColor(event.color)
        setTheme(toTheme(event.theme))
        setStartDate(event.startTime)
        setEndDate(event.endTime)
        setLocation(event.place)
        setTitle(event.title)
        // The event is looked up by its id as text and searched by its title; the list and the
        // details screen read the other fields under these names.
        setName(event.key)
        setSearchName(event.title)
        setWebsite(event.url)
        setMenuColor(event.place)
        setTimeZone(event.status)
        setAddress(event.thumbnail)
        setImageUrl(event.registrationLink)
        setPhone(event.plainTextDescription)
        setDescription(event.htmlDescription)
        setPlainTextDescription(event.plainTextDescription)
        setStatus(event.status)
        setRegistrationLink(event.registrationLink)
        // An event with a key is stored as PUBLIC, one without a key as HIDDEN.
        setVisibility(
            if (event.key != null) {
                EventInfo.Visibility.PUBLIC
            } else {
                EventInfo.Visibility.HIDDEN
            }
        )
        setRegistrationState(toRegistrationState(event.registrationState))
        setReadyState(toReadyState(event.readyState))
    }
}

/**
 * The result keeps the input order and size; no event is dropped.
 */
fun toEventInfoList(events: List<Event>) = events.map(Event::toEventInfo)

/**
 * Only DARK stays dark; every other API theme becomes LIGHT.
 */
private fun toTheme(theme: Theme) = when (theme) {
    Theme.DARK -> EventInfo.Theme.DARK
    else -> EventInfo.Theme.LIGHT
}

/**
 * Only IN_PROGRESS is kept; any other registration state is stored as UNAVAILABLE.
 */
private fun toRegistrationState(state: Event.RegistrationState) = when (state) {
    Event.RegistrationState.IN_PROGRESS -> EventInfo.RegistrationState.IN_PROGRESS
    else -> EventInfo.RegistrationState.UNAVAILABLE
}

/**
 * Only READY maps to READY; anything else, including states added later, becomes NOT_READY.
 */
private fun toReadyState(state: Event.ReadyState) = when (state) {
    Event.ReadyState.READY -> EventInfo.ReadyState.READY
    else -> EventInfo.ReadyState.NOT_READY
}
