/*
 * Navigator for the map screen. Sessions for a location open by handing Flow.get(context).set a
 * SessionsKey of Type LOCATION, built from the flow id given at construction and the location's
 * sessions id. Directions go to SystemIntents.showMap with the position and title.
 */
package com.allenex.eventicious.ui.map.googlemap;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.allenex.eventicious.services.intents.SystemIntents;
import com.allenex.eventicious.ui.map.googlemap.MapContract.Navigator;
import com.allenex.eventicious.ui.schedule.sessions.SessionsKey;

import flow.Flow;

public class MapNavigator implements Navigator {

    private final long sessionsFlowId;
    private final Context context;

    public MapNavigator(final long sessionsFlowId, final Context context) {
        this.sessionsFlowId = sessionsFlowId;
        this.context = context;
    }

    @Override
    public void navigateToSessions(long sessionsId) {
        Flow.get(context).set(new SessionsKey(sessionsFlowId, sessionsId, SessionsKey.Type.LOCATION));
    }

    @Override
    public void navigateToDirections(LatLng location, String title) {
        SystemIntents.showMap(context, location, title);
    }
}
