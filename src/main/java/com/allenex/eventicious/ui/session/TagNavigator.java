/*
 * Opens the sessions list filtered by a tag by setting a TAG-type SessionsKey on the Flow found
 * from the stored context.
 */
package com.allenex.eventicious.ui.session;

import android.content.Context;

import com.allenex.eventicious.ui.schedule.sessions.SessionsKey;

import flow.Flow;

final class TagNavigator implements SessionContract.Navigator {

    private final Context context;

    TagNavigator(final Context context) {
        this.context = context;
    }

    @Override
    public void openTagSessions(final long eventGuid, final long tagId) {
        final SessionsKey newKey = new SessionsKey(eventGuid, tagId, SessionsKey.Type.TAG);
        Flow.get(context).set(newKey);
    }
}
