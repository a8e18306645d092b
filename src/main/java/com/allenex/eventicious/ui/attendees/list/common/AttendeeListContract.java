/*
 * Declares the contract between an attendee list's data source, its presenter, the screen that
 * shows it and a row click handler, all working on AttendeeRow.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.support.v7.widget.RecyclerView;

import com.allenex.eventicious.db.EventDao.AttendeeDao.AttendeeRow;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.common.view.PlaceholderView;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Iterator;

public interface AttendeeListContract {

    /**
     * loadAttendees emits an iterator over rows and may emit more than once; setFavorite completes
     * or fails once for the remote write.
     */
    interface DataSource {

        Observable<Iterator<AttendeeRow>> loadAttendees();

        Observable<String> loadUserKeys();

        Analytics getProfile();

        String getTitle();

        Completable setFavorite(AttendeeRow attendee, boolean favorite);
    }

    interface ListPresenter {

        void attachView(ListScreen screen);

        void start();

        void stop();

        String getTitle();
    }

    interface ItemClickListener {

        void onItemClick(AttendeeRow attendee);
    }

    interface ListScreen {

        void showLoading();

        void hideLoading();

        void showEmptyState();

        void setAdapter(RecyclerView.Adapter adapter);

        void setPlaceholder(PlaceholderView.Builder placeholder);
    }
}
