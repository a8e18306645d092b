/*
 * Fetches the questions changed since an event's last stored sync time, merges them into the local
 * store and then advances that time. downloadQuestions reads the saved time from preferences, and
 * downloadSince asks the API for newer questions. processQuestions deletes, inserts or updates
 * rows, then stores the newest modification time it saw. That time is written only after every
 * local save completes, so a failed save keeps the old time and the next run fetches the same
 * questions again.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.QuestionService;
import com.allenex.eventicious.api.model.Question;
import com.allenex.eventicious.converters.QuestionMapperKt;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.db.EventDao.QuestionDao;
import com.allenex.eventicious.db.entities.QuestionEntity;
import com.allenex.eventicious.db.entities.Question2;
import com.allenex.eventicious.services.StateStore;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

final class QuestionsDownloader {
    private final StoreProvider  database;
    private final QuestionDao    store;
    private final QuestionService api;
    private final StateStore     preferences;
    private final String         eventId;

    QuestionsDownloader(StoreProvider database, QuestionDao store, QuestionService api,
                        StateStore preferences, String eventId) {
        this.database = database;
        this.store = store;
        this.api = api;
        this.preferences = preferences;
        this.eventId = eventId;
    }

    Completable downloadQuestions(long eventId) {
        return loadLastSyncTime(eventId)
                .flatMapCompletable(lastSync -> downloadSince(eventId, lastSync));
    }

    private CompletableSource downloadSince(long eventId, Long lastSync) {
        return api.getQuestions(eventId, lastSync).flatMapCompletable(questions -> {
            return processQuestions(lastSync, eventId, questions);
        });
    }

    /**
     * Questions without an id are skipped entirely, including in the time calculation.
     */
    private CompletableSource processQuestions(Long lastSyncTime, long eventId, List<Question> questions) {
        List<Completable> saves = new ArrayList<>();

        // Newest modification time seen, stored as the starting point of the next sync
        long maxTime = lastSyncTime;

        for (Question question : questions) {
            if (question.getId() == null) {
                continue;
            }

            // A deleted flag removes the local row by id. Otherwise the existing row is loaded, or
            // a new empty QuestionEntity is used when none is found, then it is filled from the
            // server data and stored through watchQuestion.
            if (question.isDeleted()) {
                saves.add(store.deleteQuestion(String.valueOf(question.getId())));
            } else {
                Completable save = store
                        .findQuestion(String.valueOf(question.getId()))
                        .toSingle(new QuestionEntity())
                        .map(entity -> enrich(question, entity))
                        .flatMap(store::watchQuestion)
                        .ignoreElement();

                saves.add(save);
            }

            // A missing updatedAt counts as 0, so it never moves the sync time forward. Example:
            // with a last sync of 1000 and questions stamped 1500 and 1200, 1500 is stored; if
            // every stamp is at or below 1000, the value stays 1000.
            long time = question.getUpdatedAt() != null ? question.getUpdatedAt().getTime() : 0;
            if (Long.compare(maxTime, time) < 0) {
                maxTime = time;
            }
        }

        return database.saveAll(saves).andThen(persistLastSync(eventId, maxTime));
    }

    /**
     * Casts the loaded entity to QuestionEntity and fills it through applyQuestion, passing the
     * String given to the constructor.
     */
    private QuestionEntity enrich(Question question, Question2 entity) {
        return QuestionMapperKt.applyQuestion((QuestionEntity) entity, question, eventId);
    }

    private Single<Long> loadLastSyncTime(long eventId) {
        return Single.fromCallable(() -> readLastSyncTime(eventId));
    }

    /**
     * Returns 0 when nothing has been stored for this event yet, so the first request passes 0 as
     * the time.
     */
    private Long readLastSyncTime(long eventId) {
        return preferences.getEventLong(eventId, KEY_LAST_SYNC_TIME, DEFAULT_SYNC_TIME);
    }

    private Completable persistLastSync(long eventId, long lastSyncTime) {
        return Completable.fromAction(() -> writeLastSync(eventId, lastSyncTime));
    }

    private void writeLastSync(long eventId, long lastSyncTime) {
        preferences.putEventLong(eventId, KEY_LAST_SYNC_TIME, lastSyncTime);
    }

    private static final String KEY_LAST_SYNC_TIME = "questions.last_sync_time";

    private static final long DEFAULT_SYNC_TIME = 0;
}
