package com.allenex.eventicious.api.model.event

/**
 * Chosen by the type value Speakers and carries only the base component fields.
 */
class SpeakersComponent : EventComponent()
