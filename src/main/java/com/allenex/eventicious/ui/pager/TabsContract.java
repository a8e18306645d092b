/*
 * Groups the contracts of the tabbed screen: a presenter tied to a view through attach and detach,
 * a view that shows or hides the title and tab bar and receives the tab list, a router for back
 * and resume, and a source of the user's attendee component.
 */
package com.allenex.eventicious.ui.pager;

import com.allenex.eventicious.services.event.BaseComponentHandler;

import io.reactivex.Observable;

import java.util.List;

public interface TabsContract {
    interface TabsRouter {
        void navigateToAttendees();

        void reset();
    }

    interface TabsPresenter {
        void attach(TabsView view);

        void detach();

        void onBackPressed();

        void onResume();
    }

    interface TabsView {
        void hideTitle();

        void setTitle(CharSequence title);

        void showTabBar();

        void hideTabBar();

        void setTabs(List<Tab> tabs);
    }

    interface TabsSource {
        Observable<BaseComponentHandler> observeAttendees();
    }
}
