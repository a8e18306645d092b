/*
 * Builds the session screen's data for one session id from live sources and reports tab views to
 * analytics. loadSessionData follows the current event state, and for each state it follows that
 * event's settings. For each settings value it combines the stored session with its survey
 * response count and maps every pair to a new SessionData. switchMap drops the previous inner
 * stream whenever a newer state or settings value arrives, so only the latest event is read.
 */
package com.allenex.eventicious.ui.session;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.model.schedule.mapping.SessionMapper;
import com.allenex.eventicious.ui.session.info.InfoTab;
import com.allenex.eventicious.ui.session.questions.QuestionsSessionTab;
import com.allenex.eventicious.ui.session.surveys.SessionSurveysTab;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.EnumSet;

final class SessionDataSource implements SessionContract.SessionInteractor {
    private final EventDao.SessionDao sessionTable;
    private final EventDao.SurveyDao surveyTable;
    private final long sessionId;
    private final Analytics tracker;
    private final EventContracts.EventController eventController;

    SessionDataSource(final App.AppComponent component, final long sessionId) {
        sessionTable = component.getDatabase().getSessionDao();
        surveyTable = component.getDatabase().getSurveyDao();
        this.sessionId = sessionId;
        tracker = component.getAnalytics();
        eventController = component.getEventsStorage().getEventController();
    }

    @Override
    public Observable<SessionData> loadSessionData() {
        // distinctUntilChanged uses SessionData.equals, so a database change that leaves the
        // header and the tab types unchanged produces no new emission.
        return eventController.observeState()
                .switchMap(this::loadSettings)
                .distinctUntilChanged();
    }

    private io.reactivex.ObservableSource<SessionData> loadSettings(final EventContracts.EventState eventState) {
        return eventState.getSettings().switchMap(event -> combineSession(eventState, event));
    }

    private io.reactivex.ObservableSource<SessionData> combineSession(final EventContracts.EventState eventState,
                                                       final EventSettings event) {
        // combineLatest emits only after both the session query and the response count have
        // produced a value, then again whenever either one changes.
        return Observable
                .combineLatest(
                        sessionTable.findSession(eventState.getId(), sessionId),
                        surveyTable.countResponses(eventState.getId(), sessionId).toObservable(),
                        (session, responseCount) -> buildSessionData(event, session, responseCount)
                );
    }

    /**
     * Tab order is fixed: surveys first when at least one response exists, then info, then
     * questions when enabled. For example, 2 responses with questions off gives [SURVEYS, INFO].
     * Each tab receives data before its tabs field is set.
     */
    private static SessionData buildSessionData(final EventSettings event, final Session session,
                                                final Integer responseCount) {
        final SessionData data = new SessionData();
        data.session = SessionMapper.toSessionHeaderItem(session);
        final ArrayList<SessionTab> tabs = new ArrayList<>(3);

        if (responseCount > 0) {
            tabs.add(new SessionSurveysTab(data));
        }
        tabs.add(new InfoTab(data));
        if (hasQuestions(session, event)) {
            tabs.add(new QuestionsSessionTab(data));
        }
        data.tabs = tabs;
        return data;
    }

    @Override
    public void trackTab(final SessionTab.Type type, final String sessionTitle) {
        // Each known tab maps to its own screen name with the session title in quotes; an
        // unmatched type is logged instead of tracked.
        switch (type) {
            case INFO:
                tracker.trackScreen(String.format("Event Info: \"%s\"", sessionTitle));
                break;
            case QUESTIONS:
                tracker.trackScreen(String.format("Event Questions: \"%s\"", sessionTitle));
                break;
            case SURVEYS:
                tracker.trackScreen(String.format("Event Polls: \"%s\"", sessionTitle));
                break;
            default:
                Logger.warn("Analytics", "Session Tab is not tracked: unknown tab type %s", type);
                break;
        }
    }

    /**
     * A per-session advanced setting set, when present, decides alone, even if it lacks QUESTIONS.
     * Only when it is null does the event-wide questions flag apply, and a missing settings or
     * questions block counts as disabled.
     */
    private static boolean hasQuestions(final Session session, final EventSettings event) {
        final EnumSet<Session.AdvancedSetting> advancedSettings = session.getAdvancedSettings();
        if (advancedSettings != null) {
            return advancedSettings.contains(Session.AdvancedSetting.QUESTIONS);
        } else {
            final EventSettings.Settings configuration = event.getSettings();
            if (configuration == null || configuration.getQuestions() == null) {
                return false;
            }
            return configuration.getQuestions().isEnabled();
        }
    }
}
