/*
 * Drives the session questions view from a QuestionsInteractor and keeps all its subscriptions in
 * one CompositeDisposable. stop() sets the started flag and opens the long-lived subscriptions: a
 * relay that runs like and unlike requests, the anonymous-state streams that update view controls,
 * and one-shot streams that show view prompts with the event theme color. onRefresh disposes them
 * all and resets the flag. onSendClick subscribes to the question list, whose updates call
 * loadMore while started and unread questions are present. View calls are skipped whenever the
 * view reference is null.
 */
package com.allenex.eventicious.ui.session.questions;

import android.text.TextUtils;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.Question2;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.brarotix.adapter.AdapterItem;

import ooo.shpyu.R;

final class QuestionsPresenter implements QuestionsContract.QuestionsPresenter {

    /**
     * Represents a like request when answer is null and an unlike of that answer otherwise; these
     * are queued through questionRelay.
     */
    private static class PendingQuestion {

        final Question2 question;
        final Answer answer;

        PendingQuestion(Question2 question, Answer answer) {
            this.question = question;
            this.answer = answer;
        }
    }

    /**
     * Holds every subscription this presenter opens; only onRefresh clears it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * As a PublishRelay, it does not deliver requests accepted while nothing is subscribed, that
     * is, before stop() or after onRefresh.
     */
    private final Relay<PendingQuestion> questionRelay = PublishRelay.create();
    private final QuestionsContract.ImageClickListener router;
    private final QuestionsContract.QuestionsInteractor model;
    /**
     * Its proceed() is subscribed when the anonymous control is toggled.
     */
    private final RegistrationContract.StartPresenter scheduler;

    private QuestionsContract.QuestionsView view;
    /**
     * Set true by stop() and false by onRefresh; it gates the loadMore call in updateItems.
     */
    private boolean started;

    QuestionsPresenter(QuestionsModel model, QuestionsContract.ImageClickListener router, RegistrationContract.StartPresenter scheduler) {
        this.model = model;
        this.router = router;
        this.scheduler = scheduler;
    }

    /**
     * Stores the view and enables the send button at once.
     */
    @Override
    public void attachView(QuestionsContract.QuestionsView view) {
        this.view = view;
        this.view.setSendButtonEnabled(true);
    }

    /**
     * Sets the view to null, so later view updates are skipped by the null checks while the
     * subscriptions stay open.
     */
    @Override
    public void start() {
        this.view = null;
    }

    /**
     * Loads on the io scheduler and renders on the main thread; errors are only logged.
     */
    @Override
    public void onSendClick() {
        disposables.add(model
                .observeQuestions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateItems,
                        QuestionsPresenter::logLoadError));
    }

    /**
     * Non-question entries such as the offset item are skipped by the instanceof check. After
     * rendering, loadMore runs fire-and-forget, but only when started and at least one question is
     * unread.
     */
    private void updateItems(List<AdapterItem> items) {
        boolean hasUnreadMessages = false;

        for (AdapterItem i : items) {
            if (i instanceof QuestionItem && !((QuestionItem) i).question.isRead()) {
                hasUnreadMessages = true;
                break;
            }
        }

        renderItems(items);

        if (started && hasUnreadMessages) {
            model.loadMore()
                    .subscribe();
        }
    }

    private void renderItems(List<AdapterItem> items) {
        if (view == null) {
            return;
        }

        view.showQuestions(items);

        // An empty list gets no offset item from the model, so a size of zero means there are no
        // questions, and the loading indicator is hidden.
        if (items.size() == 0) {
            view.hideLoading();
        }
    }

    /**
     * Ignores blank text after trimming and needs an attached view, captured in v so that later
     * callbacks use the same view. The button is disabled and showEmpty is called before asking
     * observeRefreshing: true restores them without sending, while false shows loading and sends
     * the trimmed text.
     */
    @Override
    public void sendQuestion(String text) {
        final String trimmed = text.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return;
        }

        final QuestionsContract.QuestionsView v = view;
        if (v == null) {
            return;
        }

        v.setSendButtonEnabled(false);
        v.showEmpty();

        disposables.add(model
                .observeRefreshing()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshing -> {
                    if (refreshing) {
                        v.setSendButtonEnabled(true);
                        v.hideEmpty();
                    } else {
                        v.showLoading();
                        disposables.add(model
                                .sendQuestion(trimmed)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(q -> {
                                    v.setSendButtonEnabled(true);

                                    // A question that is not accepted, because premoderation is
                                    // on, gets the premoderation message; an accepted one calls
                                    // setRefreshing(true).
                                    if (!q.isAccepted()) {
                                        v.scrollToPosition(R.string.question_alert_premoderation);
                                    } else {
                                        v.setRefreshing(true);
                                    }
                                }, error -> {
                                    // On failure the button and empty state are restored before
                                    // the error is logged.
                                    v.setSendButtonEnabled(true);
                                    v.hideEmpty();
                                    logSendError(error);
                                }));
                    }
                }));
    }

    @Override
    public void onDelete(Question2 item) {
        if (view == null) {
            return;
        }

        view.showNewQuestion(item);
    }

    /**
     * The model's deleteQuestion swallows errors, so it completes even when the delete fails.
     */
    @Override
    public void onQuestionClick(Question2 question) {
        disposables.add(model
                .deleteQuestion(question.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, QuestionsPresenter::logDeleteError));
    }

    @Override
    public void onImageClick(long eventId, long attendeeId, String name) {
        // An attendee id of -1 is not forwarded to the router.
        if (attendeeId != -1) {
            router.onImageClick(eventId, attendeeId, name);
        }
    }

    @Override
    public void onAnonymousToggled() {
        // The proceed() subscription is kept in disposables, so onRefresh can cancel it.
        disposables.add(scheduler.proceed().subscribe());
    }

    @Override
    public void onInputCleared() {
        // Flips the model's toggle, which the observeSendEnabled subscriptions opened in stop()
        // then reflect.
        model.refresh();
    }

    /**
     * View updates below take effect only while a view is attached. Calling stop twice without
     * onRefresh in between opens duplicate subscriptions.
     */
    @Override
    public void stop() {
        started = true;

        if (view != null) {
            view.setRefreshing(false);
        }

        // This call is not added to disposables, so onRefresh does not cancel it.
        model.loadMore().subscribe();

        // flatMapCompletable lets like and unlike requests run concurrently, and onErrorComplete
        // on each request keeps one failure from ending the relay subscription.
        disposables.add(
                questionRelay
                .flatMapCompletable(pendingQuestion -> (pendingQuestion.answer == null
                        ? model.likeQuestion(pendingQuestion.question)
                        : model.unlikeQuestion(pendingQuestion.answer))
                        .onErrorComplete())
                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        // Hides the error when anonymous questions are allowed and clears the input when they are
        // not.
        disposables.add(
                model.observeAnonymousEnabled()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> {
                    if (view != null) {
                        if (enabled) {
                            view.hideError();
                        } else {
                            view.clearInput();
                        }
                    }
                })
        );

        disposables.add(
                model.observeSendEnabled()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> {

                    if (view != null) {
                        // Mirrors the model's toggle on the anonymous button.
                        view.setAnonymousButtonEnabled(enabled);
                    }

                })
        );

        disposables.add(
                Observable.combineLatest(
                model.observeAnonymousEnabled(),
                model.observeSendEnabled(),
                    (aBoolean, aBoolean2) -> aBoolean && aBoolean2
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> {

                    if (view != null) {
                        // The hint is enabled only while the event allowance and the toggle are
                        // both true.
                        view.setAnonymousHintEnabled(enabled);
                    }

                })
        );

        // Fires at most once. After both values first turn true, it waits 1750 ms; if
        // observeLoading reports neither tooltip key marked, it shows the like count with the
        // theme color. It then calls clear(), so the prompt does not appear again for this event.
        disposables.add(
                Observable.combineLatest(
                        model.observeAnonymousEnabled().filter(r -> r),
                        model.observeSendEnabled().filter(r -> r),
                        (aBoolean, aBoolean2) -> true
                )
                .take(1L)
                .delay(1750L, TimeUnit.MILLISECONDS)
                .flatMapSingle(bool -> {
                    return Single.zip(
                            model.observeLoading(),
                            model.observeLikesCount(),
                            android.util.Pair::create
                    );
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    if (view != null) {
                        boolean loading = (boolean) pair.first;
                        int color = (int) pair.second;
                        if (loading) {
                            view.showLikeCount(color);
                            model.clear();
                        }
                    }
                })
        );

        // Runs once, the first time the toggle reads false: it shows the unread count with the
        // theme color unless the disabled key is marked, then marks it with reset(). That also
        // makes observeLoading false, stopping the other prompt.
        disposables.add(
                model.observeSendEnabled()
                        .filter(r -> !r)
                        .take(1L)
                        .flatMapSingle(bool -> {
                            return Single.zip(
                                    model.observeSending(),
                                    model.observeLikesCount(),
                                    android.util.Pair::create
                            );
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pair -> {
                            if (view != null) {
                                boolean loading = (boolean) pair.first;
                                int color = (int) pair.second;
                                if (loading) {
                                    view.showUnreadCount(color);
                                    model.reset();
                                }
                            }
                        })
        );
    }

    /**
     * clear() disposes everything but keeps the container usable, so stop() can subscribe again
     * later.
     */
    @Override
    public void onRefresh() {
        started = false;
        disposables.clear();
    }

    /**
     * With an existing answer it queues an unlike. Otherwise it asks observeAnonymous: true hides
     * the empty state and shows the error instead of liking, and false queues a like.
     */
    @Override
    public void onLike(Question2 question, Answer answer) {
        if (answer != null) {
            questionRelay.accept(new PendingQuestion(question, answer));
        } else {
            disposables.add(
                model.observeAnonymous()
                    .subscribe(anon -> {
                        if (anon) {
                            if(view != null){
                                view.hideEmpty();
                                view.showError();
                            }
                        } else {
                            questionRelay.accept(new PendingQuestion(question, null));
                        }
                    })
            );
        }
    }

    private static void logSendError(Throwable error) {
        Logger2.error("SessionQuestionsPresenter", error);
    }

    private static void logLoadError(Throwable error) {
        Logger2.error("SessionQuestionsPresenter", error);
    }

    private static void logDeleteError(Throwable error) {
        Logger2.error("SessionQuestionsPresenter", error);
    }

}
