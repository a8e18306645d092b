/*
 * Drives repeated two-way sync of questions and likes for the current event while the app is in
 * the foreground. App state changes start or stop a subscription to the current event id. For a
 * real event, that subscription requests a sync at once and then on a timer whose period depends
 * on whether a session screen is open. Each request runs an upload chain and a download chain on
 * the io scheduler. A chain is skipped while a previous run of the same kind is still active,
 * which is tracked in a disposable field guarded by this object's lock.
 */
package com.allenex.eventicious.services.event;

import android.content.Context;

import com.allenex.eventicious.api.QuestionService;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.utils.DeviceInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class QuestionsUpdater {

    private final QuestionsUploader uploader;
    private final QuestionsDownloader downloader;
    private final QuestionLikesSync2 likesSync;
    private final QuestionLikesSync likesDownloader;
    private final EventContracts.EventController eventIdSource;
    private final SessionTracker sessionTracker;
    /**
     * Holds the event-id subscription so that stopSync can dispose it when the app leaves the
     * foreground.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    
    /**
     * Non-null from subscription until the upload chain terminates or is disposed, and read or
     * written only under the lock; downloadDisposable follows the same rule for downloads.
     */
    private Disposable uploadDisposable;
    private Disposable downloadDisposable;

    QuestionsUpdater(Context context, EventContracts.EventController eventIdSource, SessionTracker sessionTracker, StoreProvider database, QuestionService api, StateStore preferences, AppApi.AppStateProvider appStateProvider) {
        this.eventIdSource = eventIdSource;
        this.sessionTracker = sessionTracker;

        // The Android id is passed to the uploader, the downloader and the like sync as their
        // String constructor argument.
        String userId = DeviceInfo.getAndroidId(context);

        uploader = new QuestionsUploader(database, database.getQuestionDao(), api, userId);
        downloader = new QuestionsDownloader(database, database.getQuestionDao(), api, preferences, userId);
        likesSync = new QuestionLikesSync2(database, database.getQuestionDao(), api, userId);
        likesDownloader = new QuestionLikesSync(database, database.getQuestionDao(), api, preferences);

        // The app state subscription is not kept, so this class never disposes it.
        appStateProvider.getState().subscribe(this::onAppState);
    }

    private void onAppState(AppState state) {
        if (state == AppState.FOREGROUND) {
            subscribeSync();
        } else {
            stopSync();
        }
    }

    private void subscribeSync() {
        // switchMap drops the previous event's timers as soon as the event id changes, and each
        // emitted id is passed to requestSync.
        disposables.add(eventIdSource.observeState()
                .map(EventContracts.EventState::getId)
                .switchMap(this::startSyncFor)
                .subscribe(this::requestSync));
    }

    /**
     * An id of -1 means there is no current event, and Observable.never keeps the stream silent
     * until another id arrives.
     */
    private ObservableSource<Long> startSyncFor(Long eventId) {
        if (eventId == -1) {
            Logger2.log(TAG, "QuestionsUpdater is turned off: no current event");

            return Observable.never();
        }

        Logger2.log(TAG, "QuestionsUpdater is turned on");

        // Merging with just(eventId) gives one sync right away. The session stream emits its
        // current value on subscribe, so a timer starts at once too. debounce waits for 1 second
        // without a new emission, so emissions that arrive together at start collapse into a
        // single sync.
        return Observable.merge(
                Observable.just(eventId),
                sessionTracker.sessionIds().switchMap(session -> createSyncTimer(eventId, session)))
                .debounce(1, TimeUnit.SECONDS);
    }

    // Outside of a session sync every 5 minutes, inside an opened session every 30 seconds
    private static ObservableSource<Long> createSyncTimer(Long eventId, Long session) {
        // In the 5-minute case the first tick comes only after 5 minutes, while the open-session
        // interval ticks at once and then every 30 seconds.
        if (session == -1) {
            return Observable.interval(5, TimeUnit.MINUTES)
                    .map(time -> eventId)
                    .doOnNext(QuestionsUpdater::logTimerSync);
        }

        return Observable.interval(0, 30, TimeUnit.SECONDS)
                .map(time -> eventId)
                .doOnNext(QuestionsUpdater::logOpenSessionSync);
    }

    private static void logTimerSync(Long time) {
        Logger2.log(TAG, "Sync questions by 5 minutes timer");
    }

    private static void logOpenSessionSync(Long time) {
        Logger2.log(TAG, "Sync questions in opened session");
    }

    private void stopSync() {
        // clear disposes the event subscription but keeps the container usable, so a later
        // foreground state can add a new one. Upload and download chains that are already running
        // are not in this container and keep going.
        disposables.clear();
    }

    /**
     * Upload and download start independently and may run at the same time; neither waits for the
     * other.
     */
    public void requestSync(long eventId) {
        uploadQuestions(eventId);

        downloadQuestions(eventId);
    }

    private void uploadQuestions(long eventId) {
        // Returns early while an upload is still active, so a request that arrives during an
        // upload is dropped rather than queued.
        synchronized (this) {
            if (uploadDisposable != null) {
                Logger2.log(TAG, "Ignore upload questions request as it is already executing");

                return;
            }
        }

        // concatArray runs the like sync only after the question upload completes, and an error in
        // the question upload skips the likes for this run. The work runs on io, and results are
        // reported on the main thread.
        Completable
                .concatArray(uploader.syncQuestions(eventId), likesSync.syncLikes(eventId))
                .doOnSubscribe(this::setUploadDisposable)
                .doFinally(this::clearUpload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QuestionsUpdater::onUploadComplete, QuestionsUpdater::onUploadError);
    }

    private void setUploadDisposable(Disposable disposable) {
        synchronized (this) {
            uploadDisposable = disposable;
        }
    }

    private void clearUpload() {
        synchronized (this) {
            uploadDisposable = null;
        }
    }

    private static void onUploadComplete() {
        Logger2.log(TAG, "Upload questions complete");
    }

    private static void onUploadError(Throwable error) {
        Logger2.logError(TAG, "Upload questions failed", error);
    }

    private void downloadQuestions(long eventId) {
        synchronized (this) {
            if (downloadDisposable != null) {
                Logger2.log(TAG, "Ignore download questions request as it is already executing");

                return;
            }
        }

        // Downloads follow the same pattern: questions first, then likes, guarded by
        // downloadDisposable.
        Completable
                .concatArray(downloader.downloadQuestions(eventId), likesDownloader.syncLikes(eventId))
                .doOnSubscribe(this::setDownloadDisposable)
                .doFinally(this::clearDownload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QuestionsUpdater::onDownloadComplete, QuestionsUpdater::onDownloadError);
    }

    private void setDownloadDisposable(Disposable disposable) {
        synchronized (this) {
            downloadDisposable = disposable;
        }
    }

    private void clearDownload() {
        synchronized (this) {
            downloadDisposable = null;
        }
    }
    private static void onDownloadComplete() {
        Logger2.log(TAG, "Download questions complete");
    }

    private static void onDownloadError(Throwable error) {
        Logger2.logError(TAG, "Download questions failed", error);
    }

    private static final String TAG = "QuestionsUpdater";
}
