package com.allenex.eventicious.db.entities;

import io.requery.Convert;
import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

import com.allenex.eventicious.db.converters.LongListConverter;

import java.util.List;

/**
 * The signed-in user's profile in an event.
 */
@Entity(name = "CategoryRecord")
@Table(name = "Profile")
public interface ProfileEntity {
    @Key
    long getId();

    long getExternalId();

    long getEventId();

    long getAttendeeId();

    String getFirstName();

    String getLastName();

    String getImageUrl();

    String getPhone();

    boolean getShowPhone();

    String getEmail();

    boolean getShowEmail();

    String getCity();

    String getCountry();

    String getAddress();

    String getCompany();

    String getPosition();

    String getInterests();

    String getSkills();

    String getDescription();

    String getVk();

    String getFacebook();

    String getLinkedIn();

    String getTwitter();

    String getPersonalInfo();

    String getPersonalInfoRichText();

    /**
     * The personal info shown on the event's info screen: the rich text wins when present, the
     * plain text (getName) is the fallback (see AttendeeNames.getDisplayName).
     */
    default String getPublicName() {
        return getPersonalInfoRichText();
    }

    default String getName() {
        return getPersonalInfo();
    }

    @Convert(LongListConverter.class)
    List<Long> getAcl();

    /**
     * The profile's attendee id, the chat's user id, by the name the chat reads it.
     */
    default long getRoomId() {
        return getId();
    }

    /**
     * The groups the profile is in: its ACL.
     */
    default List<Long> getGroupIds() {
        return getAcl();
    }

    default List<Long> getContactIds() {
        return getAcl();
    }

    default boolean isShowPhone() {
        return getShowPhone();
    }

    default boolean isShowEmail() {
        return getShowEmail();
    }
}
