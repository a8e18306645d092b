/*
 * Declares the contracts the schedule screen and its favorites tab are built on. The sessions side
 * splits the work into a data source, a presenter, a list view and an action interface. The tab
 * side does the same for the favorites list. Both sides open screens through the shared router. In
 * the favorites tab, FavoritesDataSource implements TabDataSource, FavoritesPresenter implements
 * TabView and drives a ListView2, and ScheduleRouterImpl implements the router.
 */
package com.allenex.eventicious.ui.schedule;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItem;
import com.allenex.eventicious.ui.model.schedule.items.DayItem;
import com.allenex.eventicious.ui.model.schedule.items.LocationItem;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Date;
import java.util.List;

/**
 * Only groups the nested contracts; it declares no members of its own.
 */
public interface ScheduleContract
{
    /**
     * Navigation shared by both tabs; ScheduleRouterImpl moves to a session screen or a web page
     * through Flow.
     */
    interface ScheduleRouter
    {
        void openSession(SessionItem session);

        void openAdvertisement(AdvertItem page);
    }

    interface SessionsContract
    {
        /**
         * Reactive source for the sessions screen: days, locations, sessions and filter visibility
         * are observed as streams, and the date and location selections are pushed in.
         */
        interface SessionsDataSource
        {
            Completable toggleFavorite(SessionItem session, boolean isFavorite);

            Observable<List<DayItem>> getDays();

            Observable<List<LocationItem>> getLocations();

            Observable<List<ScheduleItem>> getSessions();

            Observable<Boolean> isLocationFilterVisible();

            Observable<Boolean> isDayFilterVisible();

            Analytics getAnalytics();

            /**
             * Paired with unsubscribe below to start and stop the source's work.
             */
            void subscribe();

            void selectDate(Date time);

            void selectLocation(long locationId);

            void unsubscribe();
        }

        /**
         * Passive list surface the sessions presenter fills; it shows, clears or hides parts and
         * never loads data itself.
         */
        interface SessionsListView
        {
            void showEmpty();

            void setSessions(List<ScheduleItem> items);

            void clearSessions();

            void showDaySelector();

            void hideProgress();

            void hideDaySelector();

            void setDays(List<DayItem> days);

            void showLocationSelector();

            void hideLocationSelector();

            void setLocations(List<LocationItem> locations);

            void scrollToTop();
        }

        /**
         * SchedulePresenter implements this for ScheduleView: the view attaches itself while it is
         * shown and hands on the taps of its rows and strips.
         */
        interface SessionsPresenter
        {
            void attachView(SessionsListView view);

            void detachView();

            void onDaySelected(DayItem day);

            void onLocationSelected(long locationId);

            void onSessionClicked(SessionItem item);

            void onAdvertisementClicked(AdvertItem item);

            void onFavoriteToggled(SessionItem session, boolean isFavorite);
        }

        /**
         * User actions on the sessions screen, plus attaching and detaching the list view.
         */
        interface SessionsView
        {
            void selectDay(DayItem day);

            void openSession(SessionItem session);

            void toggleFavorite(SessionItem session, boolean isFavorite);

            void selectLocation(long locationId);

            void openWeb(AdvertItem page);

            void attachListView(SessionsListView listView);

            void detach();
        }
    }

    interface TabContract
    {
        /**
         * FavoritesDataSource implements this: setFavorite goes to the remote favorites source and
         * loadSessions streams the saved sessions as list items.
         */
        interface TabDataSource
        {
            Completable setFavorite(SessionItem session, boolean isFavorite);

            Observable<List<ScheduleItem>> loadSessions();

            /**
             * Despite the name this returns the Analytics service; FavoritesPresenter uses it to
             * track favorite and unfavorite events.
             */
            Analytics getFavoritesService();
        }

        /**
         * FavoritesPresenter calls clearSessions first on each update, then exactly one of
         * showEmpty or showSessions.
         */
        interface ListView2
        {
            void showEmpty();

            void showSessions(List<ScheduleItem> items);

            void clearSessions();
        }

        /**
         * FavoritesPresenter implements this; attachListView starts loading into the given list
         * and detach stops delivery.
         */
        interface TabView
        {
            void detach();

            void openSession(SessionItem session);

            void toggleFavorite(SessionItem session, boolean isFavorite);

            void attachListView(ListView2 listView);
        }
    }
}
