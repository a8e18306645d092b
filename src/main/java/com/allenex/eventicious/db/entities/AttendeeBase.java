package com.allenex.eventicious.db.entities;

/**
 * The names the session screens read an attendee's columns by. Kept apart from Attendee: an
 * entity interface with default methods is initialised together with its entity class, before
 * that class's $TYPE exists for Attendee.TABLE.
 */
public interface AttendeeBase {
    String getTitle();

    String getImage();

    /**
     * The job position, which the converters keep as TITLE.
     */
    default String getPosition() {
        return getTitle();
    }

    /**
     * The picture the lists show next to the name: IMAGE.
     */
    default String getPhotoUrl() {
        return getImage();
    }

    default String getAvatarUrl() {
        return getImage();
    }
}
