/*
 * Hosts a Google MapView inside a sliding-up panel and acts as the passive view for a presenter.
 * Taps on the loading view and the two pin buttons, panel state changes and activity results go to
 * the presenter, which calls back into this view to switch visibilities and fill the pin card. The
 * map lifecycle is driven by hand: showMap creates, starts and resumes the MapView and requests
 * the map asynchronously, onMapReady stores it and hands it on, release pauses it, and
 * onViewDetached stops and destroys it. Insets that arrive before the map exists are held in
 * pendingPadding and applied once the map is delivered.
 */
package com.allenex.eventicious.ui.map.googlemap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.InsetsListener;
import com.allenex.eventicious.ui.common.view.LoadingView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import ooo.shpyu.R;

public class MapScreenView extends FrameLayout implements OnMapReadyCallback, InsetsListener, MapContract.MapView
{
    private final MapView mapView;
    private final LoadingView loadingView;
    private final View emptyView;
    private final SlidingUpPanelLayout slidingPanel;
    private final TextView pinTitle;
    private final TextView pinDescription;
    private final View sessionsButton;
    private final View directionsButton;

    /**
     * Set through setPresenter; the click handlers, panel listener, lifecycle callbacks and
     * onActivityResult all dereference it, so it must be set before the view is shown or touched.
     */
    private MapContract.MapScreenPresenter presenter;
    /**
     * Non-null only between onMapReady and onViewDetached; its presence decides whether showMap
     * does full setup or only resumes, and whether insets apply now or wait.
     */
    private GoogleMap googleMap;
    /**
     * True from the first-path showMap until onViewDetached; it guards the MapView stop and
     * destroy calls and lets onMapReady drop a map that arrives after detach.
     */
    private boolean mapStarted;
    /**
     * Last insets received while no map existed; null once they have been applied.
     */
    private Rect pendingPadding;

    public MapScreenView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Inflates the common map layout with this frame as parent, so the findViewById calls
        // below search its children.
        inflate(getContext(), R.layout.v_map_common, this);

        mapView = findViewById(R.id.map_map_view);

        loadingView = findViewById(R.id.map_loading_view);
        loadingView.setOnClickListener(this::onLoadingViewClick);

        emptyView = findViewById(R.id.map_empty_view);

        slidingPanel = findViewById(R.id.map_content);
        slidingPanel.addPanelSlideListener(new PanelListener());

        pinTitle = findViewById(R.id.map_pin_title);
        pinDescription = findViewById(R.id.map_pin_description);

        sessionsButton = findViewById(R.id.map_pin_open_sessions);
        sessionsButton.setOnClickListener(this::onSessionsClick);

        directionsButton = findViewById(R.id.map_pin_open_directions);
        directionsButton.setOnClickListener(this::onDirectionsClick);

        // Tapping the pin card opens the panel fully without involving the presenter.
        findViewById(R.id.map_pin_view).setOnClickListener(this::onPinViewClick);
    }

    /**
     * Starting state of a screen whose map comes later: the map hidden and the loading view
     * running until the presenter shows the map.
     */
    protected void initialize()
    {
        hideMap();
        hideLoading();
    }

    private void onLoadingViewClick(View v)
    {
        presenter.onMapClick();
    }

    private void onSessionsClick(View v)
    {
        presenter.onSessionsClicked();
    }

    private void onDirectionsClick(View v)
    {
        presenter.onDirectionsClicked();
    }

    private void onPinViewClick(View v)
    {
        slidingPanel.setPanelState(PanelState.EXPANDED);
    }

    public void setPresenter(MapContract.MapScreenPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onInsetsChanged(int left, int top, int right, int bottom)
    {
        if (googleMap != null)
        {
            pendingPadding = null;
            // Clearing the stored value keeps a later onMapReady from applying older insets over
            // these.
            googleMap.setPadding(left, top, right, bottom);
        }
        else
        {
            // Example: insets (0, 48, 0, 96) arriving before the map exists are kept here and
            // become the map padding in onMapReady.
            pendingPadding = new Rect(left, top, right, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Asks the sliding panel to measure and lay out again now that the view is attached.
        slidingPanel.requestLayout();
    }

    @Override
    public void onViewAppeared()
    {
        presenter.attach(this);
    }

    @Override
    public void onViewDisappearing()
    {
        presenter.detach();
    }

    @Override
    public void onViewAppearing()
    {
        // Hides the map during the appearing phase; showLoading is the call in this class that
        // makes it visible again.
        mapView.setVisibility(View.INVISIBLE);
    }

    /**
     * The map calls run only once the map view was started. Clearing googleMap makes the next
     * showMap take the full setup path and request a new map.
     */
    @Override
    public void onViewDetached()
    {
        if (mapStarted)
        {
            mapView.onStop();
            mapView.onDestroy();
        }

        mapStarted = false;
        googleMap = null;
    }

    @Override
    public void showMap()
    {
        if (googleMap == null)
        {
            // Set before getMapAsync so the guard in onMapReady accepts the map when the callback
            // arrives.
            mapStarted = true;
            // No saved state is restored; the MapView is created, started and resumed before the
            // map is requested.
            mapView.onCreate((Bundle) null);
            mapView.onStart();
            mapView.onResume();
            mapView.getMapAsync(this);
        }
        else
        {
            // The map already exists, so only the pause from release is undone and the same map
            // goes back to the presenter synchronously.
            mapView.onResume();
            presenter.onMapReady(googleMap);
        }
    }

    @Override
    public void release()
    {
        // Pauses only when a map was delivered, matching the condition under which showMap takes
        // its resume-only path.
        if (googleMap != null)
        {
            mapView.onPause();
        }
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // The map can arrive after onViewDetached reset mapStarted; such a map is ignored and not
        // stored.
        if (!mapStarted)
        {
            return;
        }

        googleMap = map;

        if (pendingPadding != null)
        {
            map.setPadding(pendingPadding.left, pendingPadding.top, pendingPadding.right, pendingPadding.bottom);
            pendingPadding = null;
        }

        presenter.onMapReady(map);
    }

    @Override
    public void showSelectedLocation(MapContract.LocationSource.MapLocation location)
    {
        pinTitle.setText(location.getTitle());
        pinDescription.setText(location.getSnippet());

        // Only a collapsed panel is raised to the anchored position; an expanded, anchored or
        // hidden panel keeps its state while the texts change.
        if (slidingPanel.getPanelState() == PanelState.COLLAPSED)
        {
            slidingPanel.setPanelState(PanelState.ANCHORED);
        }
    }

    @Override
    public void clearSelection()
    {
        // Closes an open panel; a hidden or dragging panel is left as it is.
        if (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED)
        {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        }
    }

    @Override
    public void showLoading()
    {
        // Makes the map view visible, reversing hideMap and onViewAppearing; the loading view is
        // not touched.
        mapView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMap()
    {
        mapView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading()
    {
        // Makes the loading view visible and starts it; hideSelection is the call that removes and
        // stops it.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void hideSelection()
    {
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
    }

    @Override
    public void showSessions()
    {
        // Reuses the loading view to show its error state; hideSessions removes it from layout and
        // clears the error.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError();
    }

    @Override
    public void hideSessions()
    {
        loadingView.setVisibility(View.GONE);
        loadingView.hideError();
    }

    @Override
    public void showDirections()
    {
        // Toggles only the empty placeholder; hidePanel is its counterpart.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePanel()
    {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorMessage)
    {
        // Modal dialog with a single OK button whose shared listener dismisses it; the message is
        // shown as given.
        new AlertDialog.Builder(getContext())
            .setMessage(errorMessage)
            .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
            .show();
    }

    @Override
    public void setSessionsButtonVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the pin card.
        sessionsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDirectionsButtonVisible(boolean visible)
    {
        directionsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results pass straight to the presenter, so it must be set before any result arrives.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    private class PanelListener extends SlidingUpPanelLayout.SimplePanelSlideListener
    {
        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState)
        {
            // Every state change reaches the presenter, DRAGGING included, before any re-layout
            // below.
            presenter.onPanelStateChanged(newState);

            if (newState == PanelState.DRAGGING && previousState == PanelState.COLLAPSED)
            {
                // Re-layout the panel once dragging starts from the collapsed state
                panel.requestLayout();
            }
        }
    }
}
