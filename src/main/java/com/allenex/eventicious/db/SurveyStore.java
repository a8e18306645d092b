/*
 * Reads and writes surveys of an event through a requery ReactiveEntityStore. Lookups first gather
 * the survey ids linked to a SESSION_ID through SurveyLinkEntity into a set, then query
 * SurveyEntity by event and id. Writes run as ordered Completable sequences: saving a survey
 * clears its link rows before upserting it and its questions, and saving answers deletes surveys
 * and then link rows in batches through Transactions.applyBatchesOn with sessionCache.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.entities.Survey;
import com.allenex.eventicious.db.entities.SurveyEntity;
import com.allenex.eventicious.db.entities.SurveyLinkEntity;
import com.allenex.eventicious.db.entities.SurveyQuestion;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.requery.query.Tuple;
import io.requery.query.WhereAndOr;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class SurveyStore implements EventDao.SurveyDao {

    /**
     * Sort order used by findSurveys: POSITION from high to low, then the upper-cased TITLE, so
     * "apple" and "Banana" sort as "APPLE" before "BANANA".
     */
    private static final io.requery.query.Expression<?>[] SURVEY_PROJECTION = {SurveyEntity.POSITION.desc(), SurveyEntity.TITLE.upper()};

    private final io.requery.reactivex.ReactiveEntityStore<Object> dataStore;
    /**
     * Used only as the cache argument of Transactions.applyBatchesOn in saveAnswers.
     */
    private final Revision sessionCache;

    SurveyStore(io.requery.reactivex.ReactiveEntityStore<Object> dataStore, Revision sessionCache) {
        this.dataStore = dataStore;
        this.sessionCache = sessionCache;
    }

    @Override
    public io.reactivex.Observable<List<Survey>> findSurveys(long eventId, long userId) {
        // The userId argument is matched against SurveyLinkEntity.SESSION_ID. Each emitted link
        // result runs the survey query synchronously inside map.
        return ((io.requery.reactivex.ReactiveResult) dataStore.select(SurveyLinkEntity.SURVEY_ID)
                .from(SurveyLinkEntity.class)
                .where(SurveyLinkEntity.SESSION_ID.eq(userId)).get())
                .observableResult().map(res -> (List) Transactions.castList(((io.requery.query.Result) res).toList()))
                .map(rows -> toIdSet((List<Tuple>) rows))
                .map(idSet -> querySurveysByIds(eventId, (Set) idSet))
                .map(surveys -> (List<Survey>) Transactions.castList((List) surveys));
    }

    /**
     * A HashSet collapses duplicate links, so a survey linked twice is fetched once.
     */
    private static Set toIdSet(List<Tuple> list) {
        final Set questionnaireIds = new HashSet(list.size());
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            questionnaireIds.add(((Tuple) iterator.next()).get(SurveyLinkEntity.SURVEY_ID));
        }
        return questionnaireIds;
    }

    private List querySurveysByIds(long eventId, Set questionnaires) {
        return ((io.requery.reactivex.ReactiveResult) ((io.requery.query.Limit) dataStore.select(SurveyEntity.class)
                .where(SurveyEntity.EVENT_ID.eq(eventId))
                .and(SurveyEntity.ID.in(questionnaires))
                .orderBy(SURVEY_PROJECTION)).get()).toList();
    }

    @Override
    public io.reactivex.Completable saveSurvey(Survey survey, List<SurveyQuestion> questions) {
        // concatArray subscribes to each step only after the previous one completes, so the old
        // links are gone before the survey and its questions are upserted.
        return io.reactivex.Completable.concatArray(
                ((io.requery.reactivex.ReactiveScalar) dataStore.delete(SurveyLinkEntity.class)
                        .where(SurveyLinkEntity.SURVEY_ID.eq(survey.getId())).get()).single().ignoreElement(),
                dataStore.upsert((SurveyEntity) survey).ignoreElement(),
                dataStore.upsert(CollectionEqualityKt.castCollection(questions)).ignoreElement()
        );
    }

    @Override
    public io.reactivex.Completable saveAnswers(long eventId, Set<Long> ids) {
        // Surveys are removed first, matched by event and id, and the link rows for the same ids
        // are removed next without any event filter.
        return io.reactivex.Completable.concatArray(
                Transactions.applyBatchesOn(ids, 1, sessionCache, batch -> deleteSurveysOf(eventId, batch)).ignoreElement(),
                Transactions.applyBatchesOn(ids, 1, sessionCache, this::deleteSurveysByIds).ignoreElement()
        );
    }

    private Single deleteSurveysOf(long eventId, Collection batch) {
        return ((io.requery.reactivex.ReactiveScalar) ((WhereAndOr) dataStore.delete(SurveyEntity.class)
                .where(SurveyEntity.EVENT_ID.eq(eventId))
                .and(SurveyEntity.ID.in(batch))).get()).single();
    }

    private Single deleteSurveysByIds(Collection ids) {
        return ((io.requery.reactivex.ReactiveScalar) dataStore.delete(SurveyLinkEntity.class)
                .where(SurveyLinkEntity.SURVEY_ID.in(ids)).get()).single();
    }

    @Override
    public Single<Integer> countResponses(long eventId, long userId) {
        // Counts distinct linked surveys of the event, not link rows, because the ids pass through
        // a set first.
        return ((io.requery.reactivex.ReactiveResult) dataStore.select(SurveyLinkEntity.SURVEY_ID)
                .from(SurveyLinkEntity.class)
                .where(SurveyLinkEntity.SESSION_ID.eq(userId)).get())
                .observable().toList().map(rows -> toIdSetOf((List<Tuple>) rows))
                .flatMap(questionnaireIds -> countSurveys(eventId, (Set) questionnaireIds));
    }

    private static Set toIdSetOf(List<Tuple> s) {
        final Set questions = new HashSet(s.size());
        final Iterator iterator = s.iterator();
        while (iterator.hasNext()) {
            questions.add(((Tuple) iterator.next()).get(SurveyLinkEntity.SURVEY_ID));
        }
        return questions;
    }

    /**
     * The count comes back from the store as an Integer, matching Single<Integer>.
     */
    private SingleSource countSurveys(long eventId, Set questionnaires) {
        return ((io.requery.reactivex.ReactiveScalar) ((WhereAndOr) dataStore.count(SurveyEntity.class)
                .where(SurveyEntity.EVENT_ID.eq(eventId))
                .and(SurveyEntity.ID.in(questionnaires))).get()).single();
    }

    @Override
    public Single<Date> getLastSubmitted(long eventId) {
        // fromCallable defers the query until subscription and runs it on the subscribing thread.
        return Single.fromCallable(() -> queryFirstSurvey(eventId))
                .map(SurveyStore::firstDate);
    }

    private List queryFirstSurvey(long eventId) {
        // Orders by DATE with the newest first and limits to one row, so the list holds at most
        // the latest survey.
        return ((io.requery.reactivex.ReactiveResult) ((io.requery.query.Limit) dataStore.select(SurveyEntity.class)
                .where(SurveyEntity.EVENT_ID.eq(eventId))
                .orderBy(SurveyEntity.DATE.desc()))
                .limit(1).get()).toList();
    }

    /**
     * A null or empty list, or a null date on the first survey, yields new Date(0), the epoch,
     * rather than an error.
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
