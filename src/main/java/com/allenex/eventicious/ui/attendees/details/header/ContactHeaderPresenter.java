/*
 * Presenter for the contact header that forwards every contact action unchanged to the view
 * listener given at construction.
 */
package com.allenex.eventicious.ui.attendees.details.header;

public class ContactHeaderPresenter implements ContactHeaderContract.Presenter {

    private final ContactHeaderContract.ViewListener viewListener;

    public ContactHeaderPresenter(ContactHeaderContract.ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    public void onContactAction(String name, String photoUrl) {
        viewListener.onContactAction(name, photoUrl);
    }
}
