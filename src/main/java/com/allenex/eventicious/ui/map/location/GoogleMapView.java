/*
 * Places the Google map package's GoogleMapView, which has the same simple name and so is written
 * fully qualified, inside BaseMapView. createMapView supplies that view. setPresenter and
 * permission results reach it through getMapView, cast to the type createMapView returns.
 */
package com.allenex.eventicious.ui.map.location;

import android.content.Context;
import android.util.AttributeSet;

import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.map.google.MapContract;
import com.allenex.eventicious.ui.map.googlemap.MapScreenView;

/**
 * Location screen that hosts the Google map package's map view under the shared toolbar.
 */
public class GoogleMapView extends BaseMapView implements ActivityResults.PermissionResultHandler
{
    public GoogleMapView(Context context)
    {
        // Chains to the two-argument constructor with null attributes; that constructor in turn
        // passes zero as the default style attribute.
        this(context, null);
    }

    public GoogleMapView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GoogleMapView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected MapScreenView createMapView(Context context)
    {
        return new com.allenex.eventicious.ui.map.google.GoogleMapView(context);
    }

    void setPresenter(MapContract.MapPresenter presenter)
    {
        ((com.allenex.eventicious.ui.map.google.GoogleMapView) getMapView()).setPresenter(presenter);
    }

    /**
     * The wrapped view's presenter asked for the location permission, so the answer goes to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        ((com.allenex.eventicious.ui.map.google.GoogleMapView) getMapView())
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getScreenName()
    {
        // A constant label that every instance reports as the screen's name.
        return "Maps: Google";
    }
}
