/*
 * Keeps the local survey store in step with the server while the app is in the foreground. App
 * state turns observing on and off, and the current event id selects a sync schedule: one
 * immediate run plus timers driven by the open session. Each tick asks the server for surveys
 * changed since the last submitted time and writes them to the database. A lock-guarded
 * currentSync field lets one sync run at a time, so ticks arriving during a sync are dropped.
 */
package com.allenex.eventicious.services.event;

import android.annotation.SuppressLint;
import android.util.LongSparseArray;
import android.util.Pair;

import com.allenex.eventicious.api.SurveyService;
import com.allenex.eventicious.api.model.Survey;
import com.allenex.eventicious.converters.SurveyEntry;
import com.allenex.eventicious.converters.SurveyMapper;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.app.state.AppState;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.CompletableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class SurveysUpdater {

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private final EventContracts.EventController eventSource;

    private final SessionTracker sessionSource;

    private final SurveyService surveyApi;

    private final StoreProvider database;

    /**
     * Non-null while a sync is pending or running; read and written only under the lock on this
     * object.
     */
    private Disposable currentSync;

    @SuppressLint("CheckResult")
    SurveysUpdater(EventContracts.EventController eventSource, SessionTracker sessionSource,
                   AppApi.AppStateProvider appStateProvider,
                   SurveyService surveyApi, StoreProvider database
    ) {
        this.eventSource = eventSource;
        this.sessionSource = sessionSource;
        this.surveyApi = surveyApi;
        this.database = database;

        // The returned subscription is not kept, so the updater follows app state for as long as
        // the state source emits.
        appStateProvider.getState().subscribe(this::onAppStateChanged);
    }

    private void onAppStateChanged(AppState appState) {
        if (appState == AppState.FOREGROUND) {
            startObserving();
        } else {
            stopObserving();
        }
    }

    private void startObserving() {
        // switchMap drops the previous event's schedule whenever the event id changes, so ticks
        // always carry the current event.
        subscriptions.add(eventSource.observeState()
                .map(EventContracts.EventState::getId)
                .switchMap(this::createPeriodicSync)
                .subscribe(this::syncSurveys));
    }

    private ObservableSource<Long> createPeriodicSync(Long eventId) {
        // -1 means no current event. Observable.never neither emits nor completes, so no sync runs
        // until another id arrives.
        if (eventId == -1) {
            Logger.debug("SurveysUpdater", "SurveysUpdater is turned off: no current event");

            return Observable.never();
        }

        Logger.debug("SurveysUpdater", "SurveysUpdater is turned on");

        // A sync fires at once, and the session timers add more; each tick is replaced by the
        // event id.
        return Observable.merge(
                Observable.just(0),
                sessionSource.sessionIds().switchMap(SurveysUpdater::createTimer)
        ).map(tick -> eventId);
    }

    private static ObservableSource<Long> createTimer(Long sessionId) {
        // Outside a session the first tick comes only after 5 minutes and then every 5 minutes.
        // Inside one, a tick comes at once and then every 30 seconds.
        if (sessionId == -1) {
            return Observable.interval(5, TimeUnit.MINUTES).doOnNext(
                    tick -> Logger.debug("SurveysUpdater", "Sync surveys by 5 minutes timer")
            );
        }

        return Observable.interval(0, 30, TimeUnit.SECONDS).doOnNext(
                tick -> Logger.debug("SurveysUpdater", "Sync surveys in opened session")
        );
    }

    private void stopObserving() {
        Logger.debug("SurveysUpdater", "SurveysUpdater is turned off: application is in background");

        // clear keeps the container usable, so the next switch to the foreground can subscribe
        // again.
        subscriptions.clear();
    }

    @SuppressLint("CheckResult")
    private void syncSurveys(long eventId) {
        // The placeholder is set under the lock before the chain is built. A second tick arriving
        // before subscription therefore already sees a running sync and returns.
        synchronized (this) {
            if (currentSync != null) {
                Logger.debug("SurveysUpdater", "Ignore sync surveys request as it is already executing");

                return;
            }

            setRunningSync(Disposables.empty());
        }

        database.surveys()
                .getLastSubmitted(eventId)
                .flatMapCompletable(time -> fetchSurveys(eventId, time))
                .doOnSubscribe(this::setRunningSync)
                .doFinally(this::clearRunningSync)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SurveysUpdater::logSyncComplete, SurveysUpdater::logSyncFailure);
    }

    private CompletableSource fetchSurveys(long eventId, Date since) {
        return surveyApi.getSurveysSince(eventId, since)
                .map(SurveysUpdater::splitSurveys)
                .flatMapCompletable(this::uploadSurveys);
    }

    // Removed surveys are grouped by event for deletion, the rest is mapped for saving.
    private static Pair<List<SurveyEntry>, LongSparseArray<Set<Long>>> splitSurveys(List<Survey> surveys) {
        List<SurveyEntry> bundles = new ArrayList<>();
        LongSparseArray<Set<Long>> deletions = new LongSparseArray<>();

        // Example: deleted surveys 1 and 2 of event 7 plus a live survey 3 of event 8 give
        // deletions {7: {1, 2}} and one bundle for survey 3. The sets drop duplicate ids. Surveys
        // without an id or event id, and those whose mapping returns null, are skipped.
        for (Survey survey : surveys) {
            if (survey.getId() == null || survey.getEventId() == null) {
                continue;
            }

            if (survey.isDeleted()) {
                Set<Long> idsInEvent = deletions.get(survey.getEventId());

                if (idsInEvent == null) {
                    idsInEvent = new HashSet<>();

                    deletions.put(survey.getEventId(), idsInEvent);
                }

                idsInEvent.add(survey.getId());
            } else {
                SurveyEntry bundle = SurveyMapper.toSurveyBundle(survey);

                if (bundle != null) {
                    bundles.add(bundle);
                }
            }
        }

        return new Pair<>(bundles, deletions);
    }

    private CompletableSource uploadSurveys(Pair<List<SurveyEntry>, LongSparseArray<Set<Long>>> surveys) {
        List<SurveyEntry> bundles = surveys.first;
        LongSparseArray<Set<Long>> deletions = surveys.second;

        // Sized for one command per event with deletions plus one per bundle.
        List<io.reactivex.Completable> commands = new ArrayList<>(bundles.size() + deletions.size());

        // Each event's deleted-id set goes through saveAnswers, and these commands come before the
        // survey saves in the list handed to saveAll.
        for (int i = 0; i < deletions.size(); i++) {
            commands.add(database.surveys().saveAnswers(deletions.keyAt(i), deletions.valueAt(i)));
        }

        for (SurveyEntry bundle : bundles) {
            commands.add(database.surveys().saveSurvey(bundle.getSurvey(), bundle.getSessions()));
        }

        return database.saveAll(commands);
    }

    private void setRunningSync(Disposable disposable) {
        synchronized (this) {
            currentSync = disposable;
        }
    }

    private void clearRunningSync() {
        synchronized (this) {
            currentSync = null;
        }
    }

    private static void logSyncComplete() {
        Logger.debug("SurveysUpdater", "Sync surveys complete");
    }

    private static void logSyncFailure(Throwable t) {
        Logger.debug("SurveysUpdater", "Sync surveys failed %s", t.getMessage());
    }
}
