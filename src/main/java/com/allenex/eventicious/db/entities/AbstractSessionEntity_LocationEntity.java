/*
 * Join entity for the Session_Location table: the session and location ids together form the key,
 * so each pair is stored once. The cascades drop or rekey rows when either side is deleted or
 * changes id.
 */
package com.allenex.eventicious.db.entities;

import io.requery.Column;
import io.requery.Entity;
import io.requery.ForeignKey;
import io.requery.Key;
import io.requery.ReferentialAction;
import io.requery.Table;

/**
 * Join rows of Session.getSurveys(): which locations a session takes place at.
 */
@Entity
@Table(name = "Session_Location")
public abstract class AbstractSessionEntity_LocationEntity {
    @Key
    @Column(name = "SessionId")
    @ForeignKey(references = Session.class, delete = ReferentialAction.CASCADE, update = ReferentialAction.CASCADE)
    String SessionId;

    @Key
    @Column(name = "LocationId")
    @ForeignKey(references = LocationEntity.class, delete = ReferentialAction.CASCADE, update = ReferentialAction.CASCADE)
    String LocationId;
}
