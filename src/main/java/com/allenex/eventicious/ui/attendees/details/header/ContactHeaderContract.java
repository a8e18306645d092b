/*
 * Contract linking a contact header's photo tap, through a presenter, to a navigation listener.
 */
package com.allenex.eventicious.ui.attendees.details.header;

public interface ContactHeaderContract {

    interface ViewListener {

        void onContactAction(String name, String photoUrl);
    }

    interface Presenter {

        void onContactAction(String name, String photoUrl);
    }
}
