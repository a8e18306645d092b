/*
 * Uploads pending question likes and unlikes to the server in one batch, then writes the server's
 * results back to the local store. syncLikes reads two answer lists. buildBatch turns the first
 * into create requests and the second into delete requests, remembering which local answer each
 * request came from. sendBatch posts the batch, and then applyResponse, or handleSendError on
 * failure, updates the store. The PendingLikes object built by buildBatch is the only state passed
 * between these steps, and its maps are how a server result is traced back to its local row.
 */
package com.allenex.eventicious.services.event;

import android.util.Pair;

import com.allenex.eventicious.api.QuestionService;
import com.allenex.eventicious.api.exception.ApiErrorsKt;
import com.allenex.eventicious.api.model.operations.OperationRequestDelete;
import com.allenex.eventicious.api.model.operations.OperationResponseDelete;
import com.allenex.eventicious.api.model.operations.QuestionLikeRequestCreate;
import com.allenex.eventicious.api.model.operations.QuestionLikeResponseCreate;
import com.allenex.eventicious.api.model.operations.QuestionLikesRequest;
import com.allenex.eventicious.api.model.operations.QuestionLikesResponse;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.db.EventDao.QuestionDao;
import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.QuestionLikeEntity;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class QuestionLikesSync2 {
    private final StoreProvider  database;
    private final QuestionDao    store;
    private final QuestionService api;
    private final String         eventId;

    QuestionLikesSync2(StoreProvider database, QuestionDao store, QuestionService api,
                       String eventId) {
        this.database = database;
        this.store = store;
        this.api = api;
        this.eventId = eventId;
    }

    /**
     * Both lists are read together, and both reads must succeed. When neither list has entries,
     * the filter yields nothing and the completable finishes without calling the server.
     */
    Completable syncLikes(long eventId) {
        return Single
                .zip(store.watchAnswersByEvent(eventId), store.listAnswers(eventId), Pair::new)
                .map(this::buildBatch)
                .filter(QuestionLikesSync2::hasPending)
                .flatMapCompletable(this::sendBatch);
    }

    /**
     * Requests are added in list order, and applyResponse depends on that order to pair results by
     * index. Each answer must be a QuestionLikeEntity, otherwise the casts throw
     * ClassCastException.
     */
    private PendingLikes buildBatch(Pair<List<Answer>, List<Answer>> likes) {
        List<Answer> createdLikes = likes.first;
        List<Answer> deletedLikes = likes.second;

        PendingLikes pending = new PendingLikes();

        List<QuestionLikeRequestCreate> creates = new ArrayList<>(createdLikes.size());
        for (Answer answer : createdLikes) {
            // The question id is sent as its decimal string. The fourth argument is the String
            // given to the constructor, not the numeric event id passed to syncLikes.
            QuestionLikeRequestCreate like = new QuestionLikeRequestCreate(((QuestionLikeEntity) answer).getEventId(),
                                                                           ((QuestionLikeEntity) answer).getSessionId(),
                                                                           String.valueOf(answer.getQuestionId()),
                                                                           eventId);

            creates.add(like);
            // Later lookups go through a HashMap, so they depend on the request type's equals and
            // hashCode. If two requests compare equal, the later answer replaces the earlier one.
            pending.createdLikes.put(like, answer);
        }

        List<OperationRequestDelete> deletes = new ArrayList<>(deletedLikes.size());
        for (Answer answer : deletedLikes) {
            OperationRequestDelete like = new OperationRequestDelete(((QuestionLikeEntity) answer).getKey());

            deletes.add(like);
            pending.deletedLikes.put(like, answer);
        }

        pending.request = new QuestionLikesRequest(creates, deletes);

        return pending;
    }

    private static boolean hasPending(PendingLikes pending) {
        return !pending.createdLikes.isEmpty() || !pending.deletedLikes.isEmpty();
    }

    private CompletableSource sendBatch(PendingLikes pending) {
        return api.postQuestionLikes(pending.request)
                .onErrorResumeNext(error -> handleSendError(pending, error))
                .flatMapCompletable(response -> applyResponse(pending, response));
    }

    /**
     * Only an unauthorized error changes local data: each pending like is deleted, and each
     * pending unlike gets updateAnswerText with its request id. The original error is re-emitted
     * after those saves, so the sync still fails in every error case.
     */
    private SingleSource<QuestionLikesResponse> handleSendError(PendingLikes pending, Throwable error) {
        if (ApiErrorsKt.isUnauthorized(error)) {
            List<Completable> saves = new ArrayList<>();

            for (QuestionLikeRequestCreate like : pending.request.getCreates()) {
                saves.add(store.deleteAnswer(pending.createdLikes.get(like)));
            }

            for (OperationRequestDelete like : pending.request.getDeletes()) {
                saves.add(store.updateAnswerText(pending.deletedLikes.get(like), like.getId()));
            }

            return database.saveAll(saves).andThen(Single.error(error));
        } else {
            return Single.error(error);
        }
    }

    /**
     * Results are matched to requests by position, so the server must answer in request order. The
     * loops run over the response lists, so request entries beyond the response length are left as
     * they are. Example: two creates answered with SUCCESS and then another status give
     * updateAnswer with the server id for the first answer and deleteAnswer for the second.
     */
    private CompletableSource applyResponse(PendingLikes pending, QuestionLikesResponse response) {
        List<Completable> saves = new ArrayList<>();

        List<QuestionLikeRequestCreate> requestCreates = pending.request.getCreates();
        List<QuestionLikeResponseCreate> responseCreates = response.getCreates();

        for (int idx = 0; idx < responseCreates.size(); idx++) {
            QuestionLikeRequestCreate like = requestCreates.get(idx);
            QuestionLikeResponseCreate result = responseCreates.get(idx);

            switch (result.getStatus()) {
                case SUCCESS:
                    saves.add(store.updateAnswer(pending.createdLikes.get(like), result.getId()));
                    break;

                default:
                    saves.add(store.deleteAnswer(pending.createdLikes.get(like)));
            }
        }

        List<OperationRequestDelete>  requestDeletes = pending.request.getDeletes();
        List<OperationResponseDelete> responseDeletes = response.getDeletes();

        for (int idx = 0; idx < responseDeletes.size(); idx++) {
            OperationRequestDelete  like = requestDeletes.get(idx);
            OperationResponseDelete result = responseDeletes.get(idx);

            // Every delete result is written the same way, whatever its status, using the id from
            // the response.
            saves.add(store.updateAnswerText(pending.deletedLikes.get(like), result.getId()));
        }

        return database.saveAll(saves);
    }

    /**
     * Per-batch state that links the outgoing request back to the local answers it was built from.
     */
    private static class PendingLikes {
        QuestionLikesRequest request;

        Map<QuestionLikeRequestCreate, Answer> createdLikes = new HashMap<>();
        Map<OperationRequestDelete, Answer>    deletedLikes = new HashMap<>();
    }
}
