/*
 * Carries out presenter decisions on the Android side, using the Context given at construction.
 * Navigation goes through Flow to the session screen. The other actions forward to SystemIntents
 * to dial, text, email, open a URL or add a contact. The can* methods let the presenter offer only
 * the actions the device can handle.
 */
package com.allenex.eventicious.ui.attendees.details.info;

import android.content.Context;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.services.intents.SystemIntents;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.Actions;
import com.allenex.eventicious.ui.session.SessionKey;

import flow.Flow;

final class ContactInfoActions implements Actions {

    /**
     * Used for every intent and for looking up the Flow navigator.
     */
    private final Context context;

    ContactInfoActions(final Context context) {
        this.context = context;
    }

    @Override
    public void showSession(final Session session) {
        // The session screen is keyed by the session's id and title.
        Flow.get(context).set(new SessionKey(session.getId(), session.getTitle()));
    }

    @Override
    public void openUrl(final String uri) {
        SystemIntents.openUrl(context, uri);
    }

    @Override
    public void dial(final String uri) {
        SystemIntents.dial(context, uri);
    }

    @Override
    public void openSmsComposer(final String uri) {
        SystemIntents.sendSms(context, uri);
    }

    @Override
    public void openEmailComposer(final String uri) {
        SystemIntents.sendEmail(context, uri, null);
    }

    @Override
    public void addContact(final ContactInfo contact) {
        SystemIntents.addContact(context, contact);
    }

    @Override
    public boolean canDial(final String uri) {
        return SystemIntents.canDial(context, uri);
    }

    @Override
    public boolean canOpenSmsComposer(final String uri) {
        return SystemIntents.canSendSms(context, uri);
    }

    @Override
    public boolean canOpenEmailComposer(final String uri) {
        return SystemIntents.canEmail(context, uri);
    }
}
