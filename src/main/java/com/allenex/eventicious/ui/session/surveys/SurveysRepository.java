/*
 * Supplies the survey list for one session by asking the survey DAO with the session's event id
 * and server id. The Observable is returned as the DAO gives it, so when and how often it emits
 * depends on the DAO.
 */
package com.allenex.eventicious.ui.session.surveys;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Survey;
import com.allenex.eventicious.ui.model.schedule.data.SessionHeaderItem;

import io.reactivex.Observable;

import java.util.List;

final class SurveysRepository implements SurveyContract.SurveysSource {

    private final SessionHeaderItem schedule;
    private final EventDao.SurveyDao surveyDao;

    SurveysRepository(SessionHeaderItem schedule, EventDao.SurveyDao surveyDao) {
        this.schedule = schedule;
        this.surveyDao = surveyDao;
    }

    @Override
    public Observable<List<Survey>> loadSurveys() {
        return surveyDao.findSurveys(schedule.getEventId(), schedule.getServerId());
    }
}
