/*
 * Declares the model-view-presenter contract for a session's question list. It covers the view's
 * display operations, the interactor's reactive data and actions, and the presenter's entry points
 * for user events. Interactor results are RxJava Observables, Singles and Completables that a
 * presenter can combine and push into the view.
 */
package com.allenex.eventicious.ui.session.questions;

import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.Question2;
import com.brarotix.adapter.AdapterItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

interface QuestionsContract {

    interface QuestionsView {

        void scrollToPosition(int position);

        void showLoading();

        void hideLoading();

        void showError();

        void hideError();

        void showEmpty();

        void hideEmpty();

        void showLikeCount(int count);

        void showQuestions(List<AdapterItem> items);

        void showNewQuestion(Question2 question);

        void clearInput();

        void setSendButtonEnabled(boolean enabled);

        void setAnonymousButtonEnabled(boolean enabled);

        void setAnonymousHintEnabled(boolean enabled);

        void showUnreadCount(int count);

        void setRefreshing(boolean enabled);

    }

    interface QuestionsInteractor {

        Observable<Boolean> observeSendEnabled();

        Observable<Boolean> observeAnonymousEnabled();

        Single<Question2> sendQuestion(String text);

        Observable<List<AdapterItem>> observeQuestions();

        Completable loadMore();

        /**
         * Each of these Single methods yields one value per subscription rather than a stream of
         * updates.
         */
        Single<Boolean> observeAnonymous();

        Single<Integer> observeLikesCount();

        Single<Boolean> observeLoading();

        Single<Boolean> observeRefreshing();

        void refresh();

        Single<Boolean> observeSending();

        /**
         * Liking takes the question, while unliking takes the existing like answer. These match
         * the two cases that QuestionView's like click reports.
         */
        Completable likeQuestion(Question2 question);

        Completable unlikeQuestion(Answer like);

        Completable deleteQuestion(long questionId);

        void clear();

        void reset();

    }

    interface QuestionsPresenter {

        void attachView(QuestionsView view);

        void start();

        void stop();

        void onSendClick();

        void sendQuestion(String text);

        void onRefresh();

        void onAnonymousToggled();

        void onInputCleared();

        void onQuestionClick(Question2 question2);

        /**
         * Mirrors QuestionView's listener: a null like asks to like the question, and a non-null
         * one asks to remove that like.
         */
        void onLike(Question2 question2, Answer like);

        void onDelete(Question2 question2);

        /**
         * Has the same signature as QuestionItemListener.onImageClick and ImageClickListener, so
         * calls can be forwarded unchanged.
         */
        void onImageClick(long userId, long attendeeId, String username);
    }

    interface ImageClickListener {
        void onImageClick(long userId, long attendeeId, String username);
    }
}
