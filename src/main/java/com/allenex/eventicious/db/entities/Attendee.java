/*
 * Requery entity interface from which AttendeeEntity is generated; TABLE passes on that class's
 * $TYPE for queries. The defaults inherited from AttendeeBase read TITLE and IMAGE under the other
 * names the screens use.
 */
package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.OneToMany;
import io.requery.Table;
import io.requery.Transient;

import java.util.List;

/**
 * An attendee or speaker of an event, in one content locale. UUID is the server's id of the
 * record, VERSION its last update time in milliseconds.
 */
@Entity
@Table(name = "Attendee")
public interface Attendee extends AttendeeBase {
    io.requery.meta.Type<AttendeeEntity> TABLE = AttendeeEntity.$TYPE;

    enum Role {
        ATTENDEE,
        SPEAKER
    }

    @Key
    long getId();

    long getEventId();

    String getLocale();

    String getUuid();

    long getVersion();

    Role getRole();

    String getFirstName();

    String getLastName();

    String getDescription();

    String getCompany();

    String getTitle();

    String getCity();

    String getEmail();

    String getPhone();

    String getImage();

    String getOriginalImage();

    String getThumbnail();

    String getVkAccount();

    String getFacebookAccount();

    String getTwitterAccount();

    String getLinkedinAccount();

    String getSkills();

    String getInterests();

    String getInfo();

    String getNotes();

    boolean isRefused();

    boolean isAuthorized();

    boolean isCheckedIn();

    boolean isAttendeeListOnly();

    int getFlag();

    /**
     * The SessionSpeaker rows whose attendee field refers to this attendee; because of mappedBy,
     * the link is held on SessionSpeaker's side, not in this table.
     */
    @OneToMany(mappedBy = "attendee")
    List<SessionSpeaker> getSessionSpeakers();
}
