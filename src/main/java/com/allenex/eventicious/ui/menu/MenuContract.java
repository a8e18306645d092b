package com.allenex.eventicious.ui.menu;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import com.brarotix.a.a.d;

import io.reactivex.l;
import io.reactivex.s;

import java.util.List;

/**
 * Interfaces of the menu screen. The view implements Listener and is bound through
 * Presenter.attachView; onViewDetached ends that binding. Source supplies items and the schedule
 * and authorization streams.
 */
interface MenuContract {

    interface Actions {
        void onItemSelected(long scheduleId, String selectedItem);

        void onStart();

        void onStop();

        void handleItem(BaseComponentHandler item);
    }

    interface Source {
        Analytics getSettings();

        s<Boolean> observeScheduleNotOpened();

        s<Boolean> observeAuthorized();

        void setScheduleOpened(long id);

        s<RegistrationContract.StartPresenter> getRegistration(int source);

        l<List<d>> loadItems();
    }

    interface Listener {
        void setToolbarVisible(boolean visible);

        void setSelectedItem(d item);

        void showItems(List<d> menuItems);
    }

    interface Presenter {
        void onViewDetached();

        void onMenuClosed();

        void onItemSelected(d item);

        void attachView(Listener view);

        void showEmpty();
    }
}
