/*
 * Handles a contact header action by moving the Flow found through the held context to a screen
 * built from the contact's name and photo URL.
 */
package com.allenex.eventicious.ui.attendees.details.header;

import android.content.Context;

import com.allenex.eventicious.ui.profile.ContactHeaderScreen;

import flow.Flow;

public class ContactHeaderNavigator implements ContactHeaderContract.ViewListener {

    private Context context;

    public ContactHeaderNavigator(Context context) {
        this.context = context;
    }

    @Override
    public void onContactAction(String name, String photoUrl) {
        // Flow.get resolves the navigator from the context, so the context must belong to a
        // Flow-managed activity.
        Flow.get(context).set(new ContactHeaderScreen(name, photoUrl));
    }
}
