/*
 * Location-screen variant whose map is the indoor package's IndoorMapView, with a setter that
 * hands that inner map its presenter and a fixed screen name.
 */
package com.allenex.eventicious.ui.map.location;

import android.content.Context;
import android.util.AttributeSet;

import com.allenex.eventicious.ui.map.googlemap.MapScreenView;
import com.allenex.eventicious.ui.map.indoor.IndoorMapContract;

public class IndoorMapView extends BaseMapView
{
    public IndoorMapView(Context context)
    {
        this(context, null);
    }

    public IndoorMapView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public IndoorMapView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected MapScreenView createMapView(Context context)
    {
        // Runs from the base constructor, so nothing here may depend on fields of this subclass.
        return new com.allenex.eventicious.ui.map.indoor.IndoorMapView(context);
    }

    /**
     * Passes the presenter to the inner map; the cast holds because createMapView always builds
     * that type.
     */
    void setPresenter(IndoorMapContract.Presenter presenter)
    {
        ((com.allenex.eventicious.ui.map.indoor.IndoorMapView) getMapView()).setPresenter(presenter);
    }

    @Override
    public String getScreenName()
    {
        return "Maps: Indoor";
    }
}
