/*
 * Sends locally created and locally deleted questions to the server in one batch and records the
 * server's answer in the local store. syncQuestions loads two question lists, and buildBatch turns
 * them into create and delete requests while mapping each request back to its local question.
 * sendBatch posts the batch. applyResponse writes the response back, or handleSendError handles an
 * unauthorized error. The PendingQuestions object is the only state passed between these steps.
 */
package com.allenex.eventicious.services.event;

import android.util.Pair;

import com.allenex.eventicious.api.QuestionService;
import com.allenex.eventicious.api.exception.ApiErrorsKt;
import com.allenex.eventicious.api.model.operations.OperationRequestDelete;
import com.allenex.eventicious.api.model.operations.QuestionRequestCreate;
import com.allenex.eventicious.api.model.operations.QuestionRequestDelete;
import com.allenex.eventicious.api.model.operations.QuestionResponseCreate;
import com.allenex.eventicious.api.model.operations.QuestionResponseDelete;
import com.allenex.eventicious.api.model.operations.QuestionsRequest;
import com.allenex.eventicious.api.model.operations.QuestionsResponse;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.db.EventDao.QuestionDao;
import com.allenex.eventicious.db.entities.Question;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class QuestionsUploader {
    private final StoreProvider  database;
    private final QuestionDao    store;
    private final QuestionService api;
    private final String         eventId;

    QuestionsUploader(StoreProvider database, QuestionDao store, QuestionService api,
                      String eventId) {
        this.database = database;
        this.store = store;
        this.api = api;
        this.eventId = eventId;
    }

    /**
     * Both loads must succeed. With no pending creates or deletes, the filter ends the chain and
     * no request is sent.
     */
    Completable syncQuestions(long eventId) {
        return Single
                .zip(store.watchQuestions(eventId), store.watchQuestionsByEvent(eventId), Pair::new)
                .map(this::buildBatch)
                .filter(QuestionsUploader::hasPending)
                .flatMapCompletable(this::sendBatch);
    }

    /**
     * The first list becomes create requests and the second delete requests, in list order, which
     * is the order applyResponse relies on when it pairs results by index.
     */
    private PendingQuestions buildBatch(Pair<List<Question>, List<Question>> questions) {
        List<Question> createdQuestions = questions.first;
        List<Question> deletedQuestions = questions.second;

        PendingQuestions pending = new PendingQuestions();

        List<QuestionRequestCreate> creates = new ArrayList<>(createdQuestions.size());
        for (Question question : createdQuestions) {
            // The third argument is the String passed to the constructor, not the numeric event id
            // of syncQuestions.
            QuestionRequestCreate request = new QuestionRequestCreate(question.getEventId(),
                                                                      question.getSessionId(),
                                                                      eventId,
                                                                      question.getText(),
                                                                      question.isAnonymous());

            creates.add(request);
            pending.createdQuestions.put(request, question);
        }

        List<OperationRequestDelete> deletes = new ArrayList<>(deletedQuestions.size());
        for (Question question : deletedQuestions) {
            // Deletes refer to the question by its server id.
            OperationRequestDelete request = new QuestionRequestDelete(question.getServerId(), eventId);

            deletes.add(request);
            pending.deletedQuestions.put(request, question);
        }

        pending.request = new QuestionsRequest(creates, deletes);

        return pending;
    }

    private static boolean hasPending(PendingQuestions pending) {
        return !pending.createdQuestions.isEmpty() || !pending.deletedQuestions.isEmpty();
    }

    private CompletableSource sendBatch(PendingQuestions pending) {
        return api.postQuestions(pending.request)
                .onErrorResumeNext(error -> handleSendError(pending, error))
                .flatMapCompletable(response -> applyResponse(pending, response));
    }

    /**
     * On an unauthorized error, each pending created question is passed back to watchQuestion, and
     * each pending deleted one gets updateQuestionText with its request id. The error is then
     * re-emitted, so the sync fails in every error case.
     */
    private SingleSource<QuestionsResponse> handleSendError(PendingQuestions pending, Throwable error) {
        if (ApiErrorsKt.isUnauthorized(error)) {
            List<Completable> saves = new ArrayList<>();

            for (QuestionRequestCreate question : pending.request.getCreates()) {
                saves.add(store.watchQuestion(pending.createdQuestions.get(question)).ignoreElement());
            }

            for (OperationRequestDelete question : pending.request.getDeletes()) {
                saves.add(store.updateQuestionText(pending.deletedQuestions.get(question),
                                                   question.getId()));
            }

            return database.saveAll(saves).andThen(Single.error(error));
        } else {
            return Single.error(error);
        }
    }

    /**
     * Results pair with requests by index, so the server must answer in request order. Request
     * entries beyond the response length are not touched.
     */
    private CompletableSource applyResponse(PendingQuestions pending, QuestionsResponse response) {
        List<Completable> saves = new ArrayList<>();

        List<QuestionRequestCreate>  requestCreates = pending.request.getCreates();
        List<QuestionResponseCreate> responseCreates = response.getCreates();

        for (int idx = 0; idx < responseCreates.size(); idx++) {
            QuestionRequestCreate  question = requestCreates.get(idx);
            QuestionResponseCreate result = responseCreates.get(idx);

            switch (result.getStatus()) {
                case SUCCESS:
                    // A successful create without a timestamp writes nothing, so that local
                    // question stays as it was.
                    if (result.getTimestamp() != null) {
                        Completable action = store.updateQuestionDate(pending.createdQuestions
                                                                              .get(question),
                                                                      result.getId(),
                                                                      result.getTimestamp());
                        saves.add(action);
                    }
                    break;

                // Any non-success status passes the local question back to watchQuestion. Example:
                // a SUCCESS with a timestamp followed by a failure gives updateQuestionDate with
                // the server id and timestamp for the first question, and watchQuestion for the
                // second.
                default:
                    saves.add(store.watchQuestion(pending.createdQuestions.get(question)).ignoreElement());
            }
        }

        List<OperationRequestDelete>  requestDeletes = pending.request.getDeletes();
        List<QuestionResponseDelete>  responseDeletes = response.getDeletes();

        for (int idx = 0; idx < responseDeletes.size(); idx++) {
            OperationRequestDelete  question = requestDeletes.get(idx);
            QuestionResponseDelete  result = responseDeletes.get(idx);

            // Delete results are applied whatever their status, using the id from the response.
            saves.add(store.updateQuestionText(pending.deletedQuestions.get(question), result.getId()));
        }

        return database.saveAll(saves);
    }

    /**
     * Per-batch state whose maps use the request objects as keys, so lookups depend on the request
     * types' equals and hashCode.
     */
    private static class PendingQuestions {
        QuestionsRequest request;

        Map<QuestionRequestCreate, Question> createdQuestions = new HashMap<>();
        Map<OperationRequestDelete, Question>    deletedQuestions = new HashMap<>();
    }
}
