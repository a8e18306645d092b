/*
 * Tabs presenter for the contact list. On attach it watches the source's attendees component, maps
 * it to its tag and, whenever the tag changes, builds an All and a Favorites tab for it. The tabs
 * are shown on the main thread, and the subscription ends on detach.
 */
package com.allenex.eventicious.ui.attendees.list;

import android.content.Context;

import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.list.all.AllAttendeesTab;
import com.allenex.eventicious.ui.attendees.list.favorites.FavoritesTab;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.pager.TabsContract;
import com.allenex.eventicious.ui.pager.TabsPresenterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

final class ContactListPresenter extends TabsPresenterImpl {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ContactKey.Source source;

    ContactListPresenter(Context context, TabsContract.TabsSource source, TabsContract.TabsRouter router, ContactKey.Source contactSource) {
        super(context, source, router);
        this.source = contactSource;
    }

    @Override
    public void attach(TabsContract.TabsView view) {
        super.attach(view);

        // distinctUntilChanged rebuilds the tabs only when the tag actually changes, and
        // createTabs runs on the upstream thread because observeOn comes after it.
        disposables.add(getSource().observeAttendees()
                .map(BaseComponentHandler::getTag)
                .distinctUntilChanged()
                .map(this::createTabs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTabs));
    }

    /**
     * Both tabs get the same tag and contact source, so they always describe the same attendee
     * set.
     */
    private List createTabs(String id) {
        final List<Tab> tabs = new ArrayList<>(2);

        tabs.add(new AllAttendeesTab(id, source));
        tabs.add(new FavoritesTab(id, source));

        return tabs;
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing after super.detach() stops pending tab updates from reaching a detached view.
        disposables.clear();
    }
}
