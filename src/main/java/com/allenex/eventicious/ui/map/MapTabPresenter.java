/*
 * Tabs presenter for the map screen that turns map handlers from the source into map tabs.
 * Attaching subscribes to the source's attendee stream, keeps only MapHandler items and maps each
 * to a list of up to two tabs. It then drops any list equal to the one before and shows the rest,
 * and detaching removes the subscription. The base TabsPresenterImpl supplies getSource and
 * showTabs.
 */
package com.allenex.eventicious.ui.map;

import android.content.Context;

import com.allenex.eventicious.api.model.event.MapComponent;
import com.allenex.eventicious.services.event.MapHandler;
import com.allenex.eventicious.ui.map.google.GoogleMapTab;
import com.allenex.eventicious.ui.map.indoor.IndoorMapTab;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.pager.TabsContract;
import com.allenex.eventicious.ui.pager.TabsPresenterImpl;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

final class MapTabPresenter extends TabsPresenterImpl implements TabsContract.TabsPresenter {

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    MapTabPresenter(
            final Context context,
            final TabsContract.TabsSource source,
            final TabsContract.TabsRouter router
    ) {

        super(context, source, router);
    }

    @Override
    public void attach(final TabsContract.TabsView view) {
        super.attach(view);

        // distinctUntilChanged compares each new list with the previous one through List.equals,
        // which compares tabs pairwise with their equals; an equal list never reaches showTabs.
        subscriptions.add(getSource().observeAttendees()
                .ofType(MapHandler.class)
                .map(MapTabPresenter::createMapTabs)
                .distinctUntilChanged()
                .subscribe(this::showTabs));
    }

    /**
     * Global tab first, then indoor. Both share the handler's id and tag and differ only by
     * Type. The list is empty when settings are null or neither map is enabled.
     */
    private static List<Tab> createMapTabs(final MapHandler handler) {

        // At most two tabs are added, one per map kind.
        final List<Tab> tabs = new ArrayList<>(2);

        final MapComponent.Settings settings = handler.getSettings();

        if (settings != null) {

            if (settings.getGlobalMap() != null && settings.getGlobalMap().isEnabled()) {
                tabs.add(new GoogleMapTab(handler.getId(), handler.getTag()));
            }

            if (settings.getIndoorMap() != null && settings.getIndoorMap().isEnabled()) {
                tabs.add(new IndoorMapTab(handler.getId(), handler.getTag()));
            }
        }

        return tabs;
    }

    @Override
    public void detach() {
        super.detach();
        // clear disposes the subscription but leaves the container usable, so a later attach can
        // add a new one; dispose would make every later add be disposed at once.
        subscriptions.clear();
    }

}
