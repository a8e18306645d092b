/*
 * Maps the Survey table for requery: a keyed numeric id, title, description, status, date, owning
 * event id and list position, with each status carrying a fixed string code.
 */
package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;
import java.util.Date;

@Entity
@Table(name = "Survey")
public interface Survey {

    @Key
    long getId();

    String getTitle();

    String getDescription();

    Status getStatus();

    Date getDate();

    long getEventId();

    int getPosition();

    enum Status {
        STARTED("1"),
        NOT_STARTED("2"),
        ENDED("3");

        private final String value;

        Status(final String value) {
            this.value = value;
        }
    }
}
