/*
 * Routes the chat list's navigation through Flow: opening a chat sets an attendee contact key on
 * its chat tab, and going back is left to MenuKey.
 */
package com.allenex.eventicious.ui.chat;

import android.content.Context;

import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.details.ContactTab;
import com.allenex.eventicious.ui.menu.MenuKey;

import flow.Flow;

/**
 * Opens a chat on the chat tab of the attendee's contact screen.
 */
final class ChatNavigatorImpl implements ChatsContract.ChatNavigator {
    /**
     * Flow is looked up from this context on each call, not held.
     */
    private final Context context;

    ChatNavigatorImpl(final Context context) {
        this.context = context;
    }

    @Override
    public void openChat(final long eventId, final long attendeeId, final String name) {
        // The key marks the contact as an attendee and opens the chat tab instead of the profile.
        Flow.get(context).set(new ContactKey(eventId, attendeeId, name, ContactKey.Source.ATTENDEE, ContactTab.Type.CHAT));
    }

    @Override
    public void goBack() {
        MenuKey.goBack(Flow.get(context));
    }
}
