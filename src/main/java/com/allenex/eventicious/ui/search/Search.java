package com.allenex.eventicious.ui.search;

import android.support.v7.widget.RecyclerView;

import com.allenex.eventicious.db.EventDao;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Collection;
import java.util.Iterator;

/**
 * Search screen contract: the presenter sits between SearchScreen and DataSource, and Router
 * handles navigation. SearchView calls attach and onViewReady when it is attached to a window, and
 * detach when it is detached. The view-facing presenter callbacks are only valid between those two
 * calls.
 */
public interface Search {

    /**
     * Kinds of search. Every DataSource operation works on AttendeeRow items, whatever the type.
     */
    enum Type {
        SPEAKER, ATTENDEE, CHAT_ATTENDEE
    }

    /** Search data source. */
    interface DataSource {

        /**
         * Loads specific data.
         */
        void loadData();

        /**
         * Saves item selection.
         * @param item The specified item.
         * @param isSelected Value of the is selected flag.
         */
        Completable saveItemSelection(EventDao.AttendeeDao.AttendeeRow item, boolean isSelected);

        /**
         * Applies item selection.
         * @param item The specified item.
         * @param isSelected Value of the is selected flag.
         */
        void applyItemSelection(EventDao.AttendeeDao.AttendeeRow item, boolean isSelected);

        /**
         * Searches for items of specific type using the given filter.
         * @param filter Filter to search by.
         * @return Iterator with searched items.
         */
        Observable<Iterator<EventDao.AttendeeDao.AttendeeRow>> search(Collection<String> filter);
    }

    /** Search presenter that controls search logic and state. */
    interface Presenter {

        /**
         * @param view View to control.
         */
        void attach(SearchScreen view);

        /** Detaches view. */
        void detach();

        /** Notifies about the back arrow click. */
        void onBackClick();

        /** Notifies about the clear button click. */
        void onClearClick();

        /**
         * Notifies about the search query change.
         * @param query New query.
         */
        void onQueryChanged(String query);

        /** Notifies about the view binding. */
        void onViewReady();
    }

    /** Search router. */
    interface Router {

        /** Returns to the previous screen. */
        void goBack();

        /**
         * Opens the given item.
         * @param item Item to open.
         */
        void openItem(EventDao.AttendeeDao.AttendeeRow item);
    }

    /** Searchable screen. */
    interface SearchScreen {

        /**
         * Sets adapter with search data.
         * @param adapter Adapter to set.
         */
        void setAdapter(RecyclerView.Adapter<?> adapter);

        /**
         * Sets clear button visibility.
         * @param visible Whether the clear button must be visible.
         */
        void setClearVisible(boolean visible);

        /**
         * Sets placeholder text.
         * @param resId Resource ID of the placeholder text.
         */
        void setPlaceholderText(int resId);

        /**
         * Sets placeholder visibility.
         * @param visible Whether the placeholder must be visible.
         */
        void setPlaceholderVisibility(boolean visible);

        /**
         * Sets search query to text view.
         * @param query Query to set.
         */
        void setText(String query);

        /** Hides keyboard. */
        void hideKeyboard();
    }

}
