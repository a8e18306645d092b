package com.allenex.eventicious.db.entities;

import java.util.List;

/**
 * What sessions and advertisements share: the locations they are shown at.
 */
public interface Base extends ScheduleEntity {
    List<LocationEntity> getSurveys();

    @Override
    default List<LocationEntity> getLocations() {
        return getSurveys();
    }
}
