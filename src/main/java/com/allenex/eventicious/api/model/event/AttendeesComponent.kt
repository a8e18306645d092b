/*
 * Event component for the Attendees type, with no fields beyond EventComponent's.
 */
package com.allenex.eventicious.api.model.event

class AttendeesComponent : EventComponent() {

}
