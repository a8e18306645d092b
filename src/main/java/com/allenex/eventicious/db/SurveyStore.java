package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Survey;
import com.allenex.eventicious.db.entities.SurveyEntity;
import com.allenex.eventicious.db.entities.SurveyLinkEntity;
import com.allenex.eventicious.db.entities.SurveyQuestion;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.requery.query.am;
import io.requery.query.ap;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Survey reads and writes. A user's surveys are found through SurveyLinkEntity rows and then
 * narrowed to one event.
 */
final class SurveyStore implements EventDao.SurveyDao {

    /**
     * Sort keys for querySurveysByIds: POSITION first, then NAME.
     */
    private static final io.requery.query.k<?>[] SURVEY_PROJECTION = {SurveyEntity.POSITION.Q(), SurveyEntity.NAME.S()};

    private final io.requery.c.b_2<Object> dataStore;
    private final Revision sessionCache;

    SurveyStore(io.requery.c.b_2<Object> dataStore, Revision sessionCache) {
        this.dataStore = dataStore;
        this.sessionCache = sessionCache;
    }

    /**
     * This is a two-step lookup. The link rows are not tied to an event, so the event filter is
     * applied only in the second query, on SurveyEntity.
     */
    @Override
    public io.reactivex.Observable<List<Survey>> findSurveys(long eventId, long userId) {
        return ((io.requery.c.d) dataStore.a(SurveyLinkEntity.SURVEY_ID)
                .a(SurveyLinkEntity.class)
                .a_(SurveyLinkEntity.USER_ID.b(userId)).get())
                .h().h(res -> (List) Transactions.castList(res.a()))
                .h(SurveyStore::toIdSet)
                .h(idSet -> querySurveysByIds(eventId, idSet))
                .h(Transactions::castList);
    }

    /**
     * A HashSet collapses duplicate links to the same survey into one id.
     */
    private static Set toIdSet(List<am> list) {
        final Set questionnaireIds = new HashSet(list.size());
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            questionnaireIds.add(((am) iterator.next()).a(SurveyLinkEntity.SURVEY_ID));
        }
        return questionnaireIds;
    }

    private List querySurveysByIds(long eventId, Set questionnaires) {
        return ((io.requery.c.d) ((io.requery.query.v) dataStore.a(SurveyEntity.class)
                .a_(SurveyEntity.EVENT_ID.b(eventId))
                .a(SurveyEntity.ID.a(questionnaires))
                .a(SURVEY_PROJECTION)).get()).a();
    }

    /**
     * The link delete matches on SURVEY_ID alone, so it removes the links of every user to this
     * survey.
     */
    @Override
    public io.reactivex.Completable saveSurvey(Survey survey, List<SurveyQuestion> questions) {
        return io.reactivex.Completable.a(
                ((io.requery.c.e) dataStore.b(SurveyLinkEntity.class)
                        .a_(SurveyLinkEntity.SURVEY_ID.b(survey.getId())).get()).a().c(),
                dataStore.c((SurveyEntity) survey).c(),
                dataStore.b(CollectionEqualityKt.castCollection(questions)).c()
        );
    }

    /**
     * Both deletes take the same id set. One removes the event's surveys with those ids; the other
     * removes every link to those ids.
     */
    @Override
    public io.reactivex.Completable saveAnswers(long eventId, Set<Long> ids) {
        return io.reactivex.Completable.a(
                Transactions.applyBatchesOn(ids, 1, sessionCache, batch -> deleteSurveysOf(eventId, batch)).c(),
                Transactions.applyBatchesOn(ids, 1, sessionCache, this::deleteSurveysByIds).c()
        );
    }

    private Single deleteSurveysOf(long eventId, Collection batch) {
        return ((io.requery.c.e) ((ap) dataStore.b(SurveyEntity.class)
                .a_(SurveyEntity.EVENT_ID.b(eventId))
                .a(SurveyEntity.ID.a(batch))).get()).a();
    }

    private Single deleteSurveysByIds(Collection ids) {
        return ((io.requery.c.e) dataStore.b(SurveyLinkEntity.class)
                .a_(SurveyLinkEntity.SURVEY_ID.a(ids)).get()).a();
    }

    /**
     * Uses the same link lookup as findSurveys, then counts the matching surveys of the event
     * instead of loading them.
     */
    @Override
    public Single<Integer> countResponses(long eventId, long userId) {
        return ((io.requery.c.d) dataStore.a(SurveyLinkEntity.SURVEY_ID)
                .a(SurveyLinkEntity.class)
                .a_(SurveyLinkEntity.USER_ID.b(userId)).get())
                .g().p().e(SurveyStore::toIdSetOf)
                .a(questionnaireIds -> countSurveys(eventId, questionnaireIds));
    }

    private static Set toIdSetOf(List<am> s) {
        final Set questions = new HashSet(s.size());
        final Iterator iterator = s.iterator();
        while (iterator.hasNext()) {
            questions.add(((am) iterator.next()).a(SurveyLinkEntity.SURVEY_ID));
        }
        return questions;
    }

    private SingleSource countSurveys(long eventId, Set questionnaires) {
        return ((io.requery.c.e) ((ap) dataStore.c(SurveyEntity.class)
                .a_(SurveyEntity.EVENT_ID.b(eventId))
                .a(SurveyEntity.ID.a(questionnaires))).get()).a();
    }

    @Override
    public Single<Date> getLastSubmitted(long eventId) {
        // Deferred through a callable, so the query runs on subscription, not when this method is
        // called.
        return Single.b(() -> queryFirstSurvey(eventId))
                .e(SurveyStore::firstDate);
    }

    private List queryFirstSurvey(long eventId) {
        // The result is limited to one row, ordered by DATE.
        return ((io.requery.c.d) ((io.requery.query.v) dataStore.a(SurveyEntity.class)
                .a_(SurveyEntity.EVENT_ID.b(eventId))
                .a(SurveyEntity.DATE.Q()))
                .a(1).get()).a();
    }

    /**
     * Returns new Date(0), the epoch, when there is no survey or its date is null, so callers
     * never receive null.
     */
    private static Date firstDate(List<Survey> surveys) {
        if (surveys != null && !surveys.isEmpty()) {
            Date date = surveys.get(0).getDate();
            if (date != null) {
                return date;
            }
        }
        return new Date(0);
    }
}
