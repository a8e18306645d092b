/*
 * Abstract screen container that inflates the location-map layout and places a subclass-built
 * MapScreenView underneath it. It forwards activity results and view lifecycle events to that map.
 * The toolbar's layout changes are relayed to the map as insets, and setTitle writes straight to
 * the toolbar.
 */
package com.allenex.eventicious.ui.map.location;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.map.googlemap.MapScreenView;

import ooo.shpyu.R;

abstract class BaseMapView extends FrameLayout
        implements ScreenNameProvider, Transition.ViewLifecycle, ActivityResults.ActivityCallbacks
{
    private final MapScreenView mapView;
    private final Toolbar toolbar;

    public BaseMapView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflates into this frame, so the toolbar exists before requireViewById looks it up
        // below.
        inflate(getContext(), R.layout.v_map_location, this);
        // Called during construction, before any subclass field initializers run, so createMapView
        // must not rely on subclass state.
        mapView = createMapView(getContext());
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the map behind the inflated children, so the toolbar draws on top of it.
        addView(mapView, 0);

        toolbar = (Toolbar) ViewCompat.requireViewById(this, R.id.location_map_toolbar);
        toolbar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> onToolbarLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    private void onToolbarLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Passes the toolbar's new bottom coordinate as the second inset value and zeros
        // elsewhere. For example, a toolbar laid out from 0 to 168 px yields onInsetsChanged(0,
        // 168, 0, 0).
        mapView.onInsetsChanged(0, bottom, 0, 0);
    }

    void setTitle(CharSequence title)
    {
        toolbar.setTitle(title);
    }

    /**
     * The caller chooses the type of this unchecked cast; asking for a type the factory did not
     * build throws ClassCastException where the result is assigned.
     */
    protected final <T extends MapScreenView> T getMapView()
    {
        return (T) mapView;
    }

    protected abstract MapScreenView createMapView(Context context);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mapView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewAppeared()
    {
        mapView.onViewAppeared();
    }

    @Override
    public void onViewDisappearing()
    {
        mapView.onViewDisappearing();
    }

    @Override
    public void onViewDetached()
    {
        mapView.onViewDetached();
    }
}
