package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

/**
 * Links a survey to a session it is offered in.
 */
@Entity(name = "SurveyLinkEntity")
@Table(name = "SurveyLink")
public interface SurveyQuestion {
    @Key
    @Generated
    long getRowId();

    long getSurveyId();

    long getSessionId();
}
