/*
 * Connects the favorites list to its data source and router. Attaching a list view subscribes to
 * the session stream off the main thread and renders each list on the main thread. Detaching drops
 * the view and cancels that subscription. Taps go to the router. Favorite toggles go to the remote
 * source, and analytics are recorded once the change completes.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import android.annotation.SuppressLint;

import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.schedule.ScheduleContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

final class FavoritesPresenter implements ScheduleContract.TabContract.TabView
{
    /**
     * Holds only the list subscription; detach clears it so a later attach can add a new one.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    private final ScheduleContract.TabContract.TabDataSource dataSource;

    private final ScheduleContract.ScheduleRouter router;

    /**
     * Null while detached; showList checks it, so a late emission after detach is ignored.
     */
    private ScheduleContract.TabContract.ListView2 listView;

    FavoritesPresenter(final ScheduleContract.TabContract.TabDataSource dataSource,
                       final ScheduleContract.ScheduleRouter router)
    {
        this.dataSource = dataSource;
        this.router = router;
    }

    @Override
    public void attachListView(final ScheduleContract.TabContract.ListView2 view)
    {
        listView = view;

        // Loading runs on the io scheduler, and results are delivered on the main thread because
        // they touch views.
        disposables.add(dataSource.loadSessions()
                                                  .subscribeOn(Schedulers.io())
                                                  .observeOn(AndroidSchedulers.mainThread())
                                                  .subscribe(this::showList));
    }

    @Override
    public void detach()
    {
        listView = null;
        // clear, unlike dispose, leaves the container usable for the next attach.
        disposables.clear();
    }

    @Override
    public void openSession(final SessionItem session)
    {
        router.openSession(session);
    }

    @Override
    @SuppressLint("CheckResult")
    public void toggleFavorite(final SessionItem session, final boolean isFavorite)
    {
        // This subscription is not added to disposables, so it runs on after detach. Tracking
        // happens only when the remote call completes.
        dataSource.setFavorite(session, isFavorite)
                  .subscribe(() -> updateFavorite(isFavorite, session));
    }

    private void updateFavorite(final boolean isFavorite, final SessionItem session)
    {
        if (isFavorite)
        {
            // The "fromFavorites" label marks events that come from this tab.
            dataSource.getFavoritesService()
                      .trackFavorite(session.getTitle(), "fromFavorites");
        }
        else
        {
            dataSource.getFavoritesService()
                      .trackUnfavorite(session.getTitle(), "fromFavorites");
        }
    }

    private void showList(final List<ScheduleItem> items)
    {
        if (listView == null)
        {
            return;
        }

        // Clearing first makes every emission a full replace rather than an append.
        listView.clearSessions();

        if (items.isEmpty())
        {
            listView.showEmpty();
        }
        else
        {
            listView.showSessions(items);
        }
    }
}
