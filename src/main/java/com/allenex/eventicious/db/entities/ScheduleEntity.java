package com.allenex.eventicious.db.entities;

import java.util.Date;

/**
 * A schedule item as the lists of a tag's or a hall's sessions sort it: by start, then by title.
 */
public interface ScheduleEntity extends Entity {
    default Date getPrimarySortKey() {
        return getStartDate();
    }

    default String getSecondarySortKey() {
        return getTitle();
    }
}
