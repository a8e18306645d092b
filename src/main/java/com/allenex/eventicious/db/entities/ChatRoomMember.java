package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

/**
 * A user (ID) taking part in a chat room.
 */
@Entity(name = "LocationTables")
@Table(name = "ChatRoomMember")
public interface ChatRoomMember {
    io.requery.meta.Type<LocationTables> TABLE = LocationTables.$TYPE;

    @Key
    @Generated
    long getRowId();

    long getId();

    String getName();

    String getRoomId();
}
