/*
 * Contract for the Google map screen, linking its view, presenter, navigator and location source.
 * The presenter is attached to a MapView and receives the GoogleMap through onMapReady. It turns
 * taps, panel state changes and activity results into view calls or Navigator calls. A
 * LocationSource streams lists of MapLocation for one floor, and each location is a ClusterItem,
 * so it can be handed straight to a ClusterManager.
 */
package com.allenex.eventicious.ui.map.googlemap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.Observable;

import java.util.List;

public interface MapContract {

    interface MapView extends Transition.ViewLifecycle, ActivityResults.ActivityCallbacks {
        void showMap();

        void hideMap();

        void showLoading();

        void hideLoading();

        void clearSelection();

        void showError(String message);

        /**
         * Shows one location's details; the presenter calls this both on pin taps and when a
         * selection is restored after a pin reload.
         */
        void showSelectedLocation(LocationSource.MapLocation location);

        void hideSelection();

        void setSessionsButtonVisible(boolean visible);

        void setDirectionsButtonVisible(boolean visible);

        void showSessions();

        void hideSessions();

        void showDirections();

        void hidePanel();

        void release();

    }

    interface MapScreenPresenter extends ActivityResults.ActivityCallbacks {
        void onSessionsClicked();

        void onDirectionsClicked();

        void onPanelStateChanged(SlidingUpPanelLayout.PanelState panelState);

        void attach(MapView view);

        void detach();

        void onMapReady(GoogleMap googleMap);

        void onMapClick();
    }

    interface Navigator {
        void navigateToSessions(long sessionsId);

        void navigateToDirections(LatLng location, String title);

    }

    interface LocationSource {
        Observable<List<MapLocation>> getLocations();

        int getFloor();

        interface MapLocation extends ClusterItem {
            long getId();

            int getCategory();

            int getFloor();

            /**
             * The presenter treats -1 as no sessions: the sessions button is hidden and
             * onSessionsClicked does nothing.
             */
            long getSessionsId();
        }

    }

}
