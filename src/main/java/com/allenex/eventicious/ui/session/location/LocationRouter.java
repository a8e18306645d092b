/*
 * Turns LocationAdapter clicks into Flow navigation, either to a map screen or to a sessions list
 * filtered by location.
 */
package com.allenex.eventicious.ui.session.location;

import android.content.Context;

import com.allenex.eventicious.ui.map.location.LocationMapScreen;
import com.allenex.eventicious.ui.schedule.sessions.SessionsKey;
import com.allenex.eventicious.ui.session.location.LocationAdapter.LocationActions;
import com.allenex.eventicious.ui.session.location.LocationAdapter.LocationItem;

import flow.Flow;

final class LocationRouter implements LocationActions {

    private final Context context;

    LocationRouter(Context context) {
        this.context = context;
    }

    @Override
    public void openLocationMap(LocationItem item) {
        // The map screen receives the session id, location name, map id and pin; the event id is
        // not passed.
        Flow.get(context)
                .set(new LocationMapScreen(
                        item.sessionId, item.locationName, item.place, item.time
                ));
    }

    @Override
    public void openLocationSessions(LocationItem item) {
        // This key receives the session and event ids with the LOCATION type, and none of the map
        // data.
        Flow.get(context)
                .set(new SessionsKey(
                        item.sessionId, item.eventId, SessionsKey.Type.LOCATION
                ));
    }
}
