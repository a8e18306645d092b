/*
 * Declares the contracts of the contact details screen. The presenter takes view attachment and
 * user actions, and the model supplies attendee data, tabs and self-profile signals as streams.
 * The view renders them, and Saver exposes saving a contact as a Completable.
 */
package com.allenex.eventicious.ui.attendees.details;

import android.support.annotation.StringRes;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.ui.model.attendee.header.AttendeeHeaderData;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public interface ContactContract {
    interface Presenter {
        void attach(View view);

        void detach();

        void setFavorite(boolean isFavorite);

        void onTabSelected(ContactTab.Type tabType);
    }

    interface Model {
        Observable<Attendee> observeAttendee();

        void trackTab(ContactTab.Type tabType, String attendeeName);

        Observable<List<ContactTab>> loadTabs();

        Observable<Boolean> observeFavoriteChanges();
    }

    interface View {
        void showError(@StringRes int message);

        void showContact(AttendeeHeaderData attendee);

        void setTabs(List<ContactTab> tabs, int selected);

        void setFavorite(boolean isFavorite);

        /**
         * Queried when a self-profile signal arrives, to pick which message, if any, to show.
         */
        ContactTab.Type getCurrentTabType();
    }

    interface Saver {
        Completable save();
    }
}
