/*
 * Drives the venue map screens in the Robolectric app rig: each test builds an AppRig, selects
 * event 101, shows the map component "c-map", and stops the rig afterwards. The helpers poll the
 * rig instead of sleeping. shown waits for a view of a class under the activity's content, mapOf
 * waits for the MapView to hand over its GoogleMap, and marker finds a pin by its exact position.
 * The tests then tap pins or tabs and read back the panel, the overlays and the markers.
 */
package com.allenex.eventicious.ui.map;

import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.map.google.GoogleMapView;
import com.allenex.eventicious.ui.map.location.LocationMapScreen;
import com.allenex.eventicious.ui.schedule.sessions.SessionsKey;
import com.allenex.eventicious.ui.session.SessionKey;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.design.widget.TabLayout;
import com.allenex.eventicious.ui.map.indoor.IndoorMapView;
import com.google.android.gms.maps.model.GroundOverlay;

import java.util.concurrent.atomic.AtomicReference;

import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The event's venue map opens on its outdoor tab with the event's pins; a tapped pin shows
 * in the panel, without the sessions button when it has no location, with it (to the location's
 * sessions) when it has one. Its indoor tab shows the event's first floor plan over the map,
 * with the pin of the plan's location; the tabs take their titles from the map component. A session's
 * room opens its floor plan with the room's pin.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobTest {

    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
        // The event is selected before the map key is shown, so the screen opens on that event's
        // component.
        rig.selectEvent(101);
        rig.show(new MapScreenKey("c-map"));
    }

    @After
    public void stop() {
        rig.stop();
    }

    /**
     * Polls the content tree until a view of the class appears, then searches once more to return
     * it.
     */
    private <V extends View> V shown(final Class<V> type) {
        rig.waitFor(() -> AppRig.find(rig.activity.findViewById(android.R.id.content), type) != null);
        return AppRig.find(rig.activity.findViewById(android.R.id.content), type);
    }

    /**
     * getMapAsync hands the map to a callback, so the AtomicReference carries it out of the lambda
     * and waitFor polls until it is set.
     */
    private GoogleMap mapOf(final View screen) {
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) screen.findViewById(R.id.map_map_view)).getMapAsync(map::set);
        rig.waitFor(() -> map.get() != null);
        return map.get();
    }

    /**
     * Matches by LatLng equality, so the coordinates must agree exactly. It returns null when no
     * pin has the position, which keeps the waiting conditions polling.
     */
    private static Marker marker(final GoogleMap map, final LatLng position) {
        for (Marker marker : map.getMarkers()) {
            if (position.equals(marker.getPosition())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void outdoorTabShowsTheEventsPinsAndTheTappedOne() {
        final GoogleMapView screen = shown(GoogleMapView.class);
        final GoogleMap map = mapOf(screen);
        final LatLng metro = new LatLng(38.767, -9.099);
        // Waits for both pins before tapping, so marker() no longer returns null when its result
        // is passed to performMarkerClick.
        rig.waitFor(() -> marker(map, new LatLng(38.7681, -9.0941)) != null && marker(map, metro) != null);

        assertTrue(map.performMarkerClick(marker(map, metro)));
        rig.waitFor(() -> "Metro".equals(((TextView) screen.findViewById(R.id.map_pin_title)).getText().toString()));
        assertEquals("Oriente station", ((TextView) screen.findViewById(R.id.map_pin_description)).getText().toString());
        // The Metro pin has no location, so its panel leaves the sessions button out.
        assertEquals(View.GONE, screen.findViewById(R.id.map_pin_open_sessions).getVisibility());

        // Once the panel has opened, a pin with a location shows the button to its sessions.
        final SlidingUpPanelLayout panel = AppRig.find(screen, SlidingUpPanelLayout.class);
        rig.settle(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED);
        assertTrue(map.performMarkerClick(marker(map, new LatLng(38.7681, -9.0941))));
        // The pin at 38.7681, -9.0941 has a location, so the button appears.
        rig.waitFor(() -> screen.findViewById(R.id.map_pin_open_sessions).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.map_pin_open_sessions).performClick();
        rig.waitFor(() -> rig.top() instanceof SessionsKey);
    }

    @Test
    public void indoorTabShowsTheFloorPlanWithItsPin() {
        shown(GoogleMapView.class);
        // Both tab titles must be laid out before tab 1, the second one ("Floors"), is selected.
        rig.settle(() -> AppRig.withText(rig.view(R.id.pager_view_tab_layout), "Around") != null
                && AppRig.withText(rig.view(R.id.pager_view_tab_layout), "Floors") != null);
        ((TabLayout) rig.view(R.id.pager_view_tab_layout)).getTabAt(1).select();
        final IndoorMapView screen = shown(IndoorMapView.class);
        final AtomicReference<GoogleMap> ready = new AtomicReference<>();
        ((MapView) screen.findViewById(R.id.map_map_view)).getMapAsync(ready::set);
        rig.settle(() -> ready.get() != null);
        final GoogleMap map = ready.get();
        // Exactly one overlay and one marker are expected: the first floor plan and the pin of its
        // location.
        rig.waitFor(() -> map.getGroundOverlays().size() == 1 && map.getMarkers().size() == 1);

        assertEquals("Ground floor", ((TextView) screen.findViewById(R.id.map_indoor_name)).getText().toString());
        final GroundOverlay plan = map.getGroundOverlays().get(0);
        // The plan's size is compared with zero tolerance, so it must be exactly 400 by 300.
        assertEquals(400f, plan.getWidth(), 0f);
        assertEquals(300f, plan.getHeight(), 0f);
        assertEquals("Hall A", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void aSessionsRoomOpensItsFloorPlanWithItsPin() {
        rig.show(new SessionKey(1002, "Workshop: testing sync"));
        // rowOf takes the row that holds the "Room 204" text in the session details, and tapping
        // that row opens the location's map.
        AppRig.rowOf(rig.shown(R.id.session_details, "Room 204")).performClick();
        rig.waitFor(() -> rig.top() instanceof LocationMapScreen);

        // The location map uses the same IndoorMapView, and its only pin is the room's.
        final GoogleMap map = mapOf(shown(IndoorMapView.class));
        rig.waitFor(() -> map.getGroundOverlays().size() == 1 && map.getMarkers().size() == 1);
        assertEquals("Room 204", map.getMarkers().get(0).getTitle());
    }
}
