/*
 * Brings an event's stored question likes up to date with the server in one pass: syncLikes reads
 * the event's last sync time and asks the API for likes since then. processLikes turns each like
 * into a delete or a save, runs them all through the database, and only then stores the newest
 * update time it saw as the next sync time. If a save fails, the time is not advanced, so the next
 * sync fetches the same likes again.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.QuestionService;
import com.allenex.eventicious.api.model.QuestionLike;
import com.allenex.eventicious.converters.QuestionMapperKt;
import com.allenex.eventicious.db.EventDao.QuestionDao;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.AnswerEntity;
import com.allenex.eventicious.db.entities.QuestionLikeEntity;
import com.allenex.eventicious.services.StateStore;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the likes changed since the stored sync time, applies them to the store, then stores the
 * newest change time. A like is kept under its server id as its key, so a like that comes down
 * again replaces the stored one.
 */
final class QuestionLikesSync {
    private final StoreProvider database;
    private final QuestionDao   store;
    private final QuestionService api;
    private final StateStore    preferences;

    QuestionLikesSync(StoreProvider database, QuestionDao store, QuestionService api,
                      StateStore preferences) {
        this.database = database;
        this.store = store;
        this.api = api;
        this.preferences = preferences;
    }

    Completable syncLikes(long eventId) {
        // A first sync, with no time stored, asks for likes since 0.
        return Single.fromCallable(() -> preferences.getEventLong(eventId, KEY_LAST_SYNC_TIME, DEFAULT_SYNC_TIME))
                .flatMapCompletable(lastSync -> api.getQuestionLikes(eventId, lastSync)
                        .flatMapCompletable(likes -> processLikes(lastSync, eventId, likes)));
    }

    /**
     * A like without an id is skipped. A withdrawn like removes the stored one; any other is saved
     * over it.
     */
    private CompletableSource processLikes(long lastSyncTime, long eventId, List<QuestionLike> likes) {
        List<Completable> saves = new ArrayList<>();

        // Starts at the stored time, so an empty answer writes back the same time.
        long maxTime = lastSyncTime;

        for (QuestionLike like : likes) {
            // A skipped like does not count toward the newest time either.
            if (like.getId() == null) {
                continue;
            }

            String key = String.valueOf(like.getId());

            if (!like.isLiked()) {
                saves.add(store.deleteQuestionByKey(key));
            } else {
                // A like not stored yet starts from a new AnswerEntity, which enrich then fills
                // from the like.
                saves.add(store
                        .findAnswerByKey(key)
                        .toSingle(new AnswerEntity())
                        .map(entity -> enrich(eventId, key, like, entity))
                        .flatMap(store::watchAnswer)
                        .ignoreElement());
            }

            // For example, a stored time of 1000 and likes updated at 1500 and 1200 store 1500; a
            // like with no update time counts as 0.
            long time = like.getUpdatedAt() != null ? like.getUpdatedAt().getTime() : 0;
            if (maxTime < time) {
                maxTime = time;
            }
        }

        final long newestTime = maxTime;

        return database.saveAll(saves)
                .andThen(Completable.fromAction(() -> preferences.putEventLong(eventId, KEY_LAST_SYNC_TIME, newestTime)));
    }

    private static Answer enrich(long eventId, String key, QuestionLike like, Answer entity) {
        AnswerEntity answer = (AnswerEntity) QuestionMapperKt.applyQuestionLike((QuestionLikeEntity) entity, like);

        // Set after mapping, so the row carries the like's key and this event even when it started
        // empty.
        answer.setKey(key);
        answer.setEventId(eventId);

        return answer;
    }

    private static final String KEY_LAST_SYNC_TIME = "question_likes.last_sync_time";

    private static final long DEFAULT_SYNC_TIME = 0;
}
