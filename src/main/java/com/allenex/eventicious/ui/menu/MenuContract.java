/*
 * Menu screen contracts: Router handles navigation and the start and stop events, Model exposes
 * one-shot Singles for schedule and authorization state plus an Observable of menu items, View
 * receives items, toolbar visibility and the highlighted item, and Presenter takes user selections
 * and the menu's close.
 */
package com.allenex.eventicious.ui.menu;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import com.brarotix.adapter.diff.DiffItem;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Interfaces of the menu screen. The view implements View and is bound through
 * Presenter.attachView; onViewDetached ends that binding. Model supplies items and the schedule
 * and authorization streams.
 */
interface MenuContract {

    interface Router {
        void onItemSelected(long scheduleId, String selectedItem);

        void onStart();

        void onStop();

        void openComponentScreen(BaseComponentHandler item);
    }

    interface Model {
        Analytics getSettings();

        Single<Boolean> observeScheduleNotOpened();

        Single<Boolean> observeAuthorized();

        void setScheduleOpened(long id);

        /**
         * Returns a registration start presenter set up for the given source value.
         */
        Single<RegistrationContract.StartPresenter> getRegistration(int source);

        /**
         * Emits the full item list each time, which the view passes to showItems.
         */
        Observable<List<DiffItem>> loadItems();
    }

    interface View {
        void setToolbarVisible(boolean visible);

        void setSelectedItem(DiffItem item);

        void showItems(List<DiffItem> menuItems);
    }

    interface Presenter {
        void onViewDetached();

        void onMenuClosed();

        void onItemSelected(DiffItem item);

        void attachView(View view);

        void showEmpty();
    }
}
