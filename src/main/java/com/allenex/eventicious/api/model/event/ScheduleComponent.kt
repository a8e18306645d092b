package com.allenex.eventicious.api.model.event

/**
 * Chosen by the type value Schedule; the sessions themselves come with the event's content.
 */
class ScheduleComponent : EventComponent()
