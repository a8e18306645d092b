/*
 * Turns API attendee records into database Attendee entities. toAttendee copies one record and
 * returns null when the event id or attendee id is missing. toAttendeeContent sorts a list into
 * attendees to store, the speakers among them, and uuids of deleted records.
 */
package com.allenex.eventicious.converters

import com.allenex.eventicious.db.entities.Attendee
import com.allenex.eventicious.db.entities.AttendeeEntity
import java.util.Locale

fun com.allenex.eventicious.api.model.Attendee.toAttendee(): Attendee? {
    val attendee = this
    return AttendeeEntity().apply {
        setUuid(attendee.uuid)
        // The return inside apply exits toAttendee itself, so the half-filled entity is discarded.
        setEventId(attendee.eventId ?: return null)
        setId(attendee.attendeeId ?: return null)
        setLocale(attendee.locale)
        setFirstName(attendee.firstName)
        setLastName(attendee.lastName)
        setDescription(attendee.description)
        setCompany(attendee.company)
        setCity(attendee.city)
        setEmail(attendee.email)
        setImage(attendee.image)
        setOriginalImage(attendee.originalImage)
        setPhone(attendee.phone)
        setTitle(attendee.position)
        setThumbnail(attendee.thumbnail)
        // Version is the update time in epoch milliseconds, or 0 when no update time is given.
        setVersion(attendee.updatedAt?.time ?: 0L)
        setVkAccount(attendee.vkAccount)
        setFacebookAccount(attendee.facebookAccount)
        setTwitterAccount(attendee.twitterAccount)
        setLinkedinAccount(attendee.linkedinAccount)
        setSkills(attendee.skills)
        setInterests(attendee.interests)
        setRefused(attendee.isRefused())
        setAuthorized(attendee.isAuthorized())
        // The role is uppercased with Locale.ROOT before being compared to enum names, so
        // "speaker" matches SPEAKER whatever the device locale. A null role also becomes ATTENDEE.
        val role = attendee.role
        if (role != null) {
            // An unknown role name is stored as ATTENDEE.
            setRole(Attendee.Role.values().firstOrNull { it.name == role.uppercase(Locale.ROOT) }
                ?: Attendee.Role.ATTENDEE)
        } else {
            setRole(Attendee.Role.ATTENDEE)
        }
    }
}

fun toAttendeeContent(apiAttendees: List<com.allenex.eventicious.api.model.Attendee>): AttendeeContent {
    val attendees = mutableListOf<Attendee>()
    val speakers = mutableListOf<Attendee>()
    val deletedAttendees = mutableListOf<String>()

    for (apiAttendee in apiAttendees) {
        // Records without a uuid are skipped even when marked deleted, because deletions are
        // reported by uuid.
        val uuid = apiAttendee.uuid ?: continue
        if (apiAttendee.isDeleted()) {
            deletedAttendees.add(uuid)
        } else {
            apiAttendee.toAttendee()?.let {
                attendees.add(it)
                // Speakers are added to both lists, so speakers is always a subset of attendees.
                if (it.role == Attendee.Role.SPEAKER) {
                    speakers.add(it)
                }
            }
        }
    }

    return AttendeeContent(
        attendees,
        speakers,
        deletedAttendees
    )
}
