package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.ManyToOne;

/**
 * A file attached to a session (slides, handouts).
 */
@Entity(name = "SessionAttachmentEntity")
public interface SessionAttachmentBase {
    @Key
    @Generated
    long getId();

    String getTitle();

    String getType();

    String getUrl();

    @ManyToOne
    Session getSession();

    /**
     * The file's MIME type, which the API sends as TYPE.
     */
    default String getMimeType() {
        return getType();
    }
}
