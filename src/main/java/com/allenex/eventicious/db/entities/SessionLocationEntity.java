package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;

/**
 * A slot of a report session: the session (by server id) and one of its tags, with the tag's
 * position in the session's list. A session without tags gets one slot with TAG_ID -1.
 */
@Entity(name = "MutableSessionLocationEntity")
public interface SessionLocationEntity {
    @Key
    @Generated
    long getRowId();

    long getSessionId();

    long getTagId();

    int getPosition();
}
