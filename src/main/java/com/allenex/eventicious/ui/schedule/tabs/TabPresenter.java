/*
 * Presenter for the schedule pager. After the base attach it subscribes to attendee updates, turns
 * each component handler into a schedule tab and a favorites tab for the same schedule id, and
 * shows them on the main thread. Detach cancels that subscription after the base detach.
 */
package com.allenex.eventicious.ui.schedule.tabs;

import android.content.Context;

import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.pager.TabsContract;
import com.allenex.eventicious.ui.pager.TabsPresenterImpl;
import com.allenex.eventicious.ui.schedule.adapters.ScheduleScreen;
import com.allenex.eventicious.ui.schedule.favorites.FavoritesTab;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

final class TabPresenter extends TabsPresenterImpl
{
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final long scheduleId;

    TabPresenter(final Context context,
                 final TabsContract.TabsSource tabsSource,
                 final TabsContract.TabsRouter router,
                 final long scheduleId)
    {
        super(context, tabsSource, router);

        this.scheduleId = scheduleId;
    }

    @Override
    public void attach(final TabsContract.TabsView view)
    {
        super.attach(view);

        // Each attendee emission builds a new two-tab list. distinctUntilChanged compares lists
        // with their tabs' equals, so an equal list does not reach showTabs. Only observeOn is
        // set, so the mapping runs on whatever thread the source emits on.
        disposables.add(getSource().observeAttendees()
                                 .map(this::createTabs)
                                 .distinctUntilChanged()
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .subscribe(this::showTabs));
    }

    @Override
    public void detach()
    {
        super.detach();
        // clear keeps the container reusable if the presenter is attached again.
        disposables.clear();
    }

    private List<Tab> createTabs(final BaseComponentHandler service)
    {
        // The order fixes the page order: the full schedule first, then favorites.
        final List<Tab> tabs = new ArrayList<>(2);
        tabs.add(new ScheduleScreen(service, scheduleId));
        tabs.add(new FavoritesTab(service, scheduleId));

        return tabs;
    }
}
