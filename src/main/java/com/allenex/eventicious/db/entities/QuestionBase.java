package com.allenex.eventicious.db.entities;

import java.util.Date;

/**
 * Question2's derived properties for Java: there the defaults of a Kotlin interface are abstract
 * methods. Kept apart from Question: an entity interface with default methods is initialised
 * together with its entity class, before that class's $TYPE exists for Question.TABLE.
 */
public interface QuestionBase extends StoredQuestion {
    @Override
    default String getAuthorDeviceId() {
        return getDeviceId();
    }

    @Override
    default boolean isPublished() {
        return getServerId() != null;
    }

    @Override
    default Date getPublishedDate() {
        return getTimestamp();
    }
}
