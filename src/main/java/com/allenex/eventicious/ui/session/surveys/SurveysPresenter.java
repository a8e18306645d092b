/*
 * Loads the session's surveys and feeds them to the view as a list plus a diff. On attach it
 * subscribes to the repository and maps each emitted Survey list to row items. It diffs them on an
 * IO thread against a copy of the last applied list and delivers the pair on the main thread. The
 * items field is shared across those threads, so the diff snapshot and the later replacement both
 * lock on the presenter. Detach drops the view and disposes the subscription.
 */
package com.allenex.eventicious.ui.session.surveys;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.allenex.eventicious.db.entities.Survey;
import com.allenex.eventicious.logging.Logger2;
import com.brarotix.adapter.diff.Diff;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.diff.DiffItemsCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

final class SurveysPresenter implements SurveyContract.SurveyPresenter {

    private final SurveyContract.SurveysSource repository;
    private final SurveyContract.SurveyRouter router;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<DiffItem> items = new ArrayList<>();

    private SurveyContract.SurveysView view;

    SurveysPresenter(
            SurveyContract.SurveysSource repository,
            SurveyContract.SurveyRouter router
    ) {
        this.repository = repository;
        this.router = router;
    }

    @Override
    public void attach(SurveyContract.SurveysView view) {
        this.view = view;

        // Every attach adds another subscription and detach clears them all, so attach and detach
        // must alternate.
        disposables.add(
                repository.loadSurveys()
                        .map(SurveysPresenter::mapToItems)
                        .map(this::calculateDiff)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::applyDiff, SurveysPresenter::logError)
        );
    }

    private static List<DiffItem> mapToItems(List<Survey> items) {
        List<DiffItem> results = new ArrayList<>();

        for (Survey item : items) {
            results.add(new SurveyDelegate.SurveyItem(item));
        }

        return results;
    }

    private Pair<List<DiffItem>, Diff.Result> calculateDiff(List<DiffItem> items) {
        synchronized (this) {
            // The old list is copied under the lock, so the diff compares against a stable
            // snapshot even if updateItems replaces the list at the same time.
            return new Pair<>(items, Diff.calculate(new DiffItemsCallback(new ArrayList<>(this.items), items)));
        }
    }

    private void applyDiff(Pair<List<DiffItem>, Diff.Result> diff) {
        updateItems(diff.first, diff.second);
    }

    private static void logError(Throwable error) {
        Logger2.logException("Surveys", "Unable to load surveys", error);
    }

    @Override
    public void detach() {
        view = null;

        disposables.clear();
    }

    @Override
    public void onSurveyClick(String name, String url) {
        // A null or empty link does nothing, since TextUtils.isEmpty treats both as empty.
        if (!TextUtils.isEmpty(url)) {
            router.open(name, url);
        }
    }

    private void updateItems(List<DiffItem> items, Diff.Result diff) {
        synchronized (this) {
            this.items.clear();
            this.items.addAll(items);
        }

        // Results that arrive after detach still update the stored items, so the next diff starts
        // from them, but nothing is shown.
        if (view != null) {
            view.showSurveys(items, diff);
        }
    }
}
