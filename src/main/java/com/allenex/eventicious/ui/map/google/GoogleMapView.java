/*
 * View for the global map screen. It inflates the global action layout into the shared stub, sends
 * my-location clicks to the presenter and forwards permission results to it.
 */
package com.allenex.eventicious.ui.map.google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.map.googlemap.MapScreenView;

import ooo.shpyu.R;

public final class GoogleMapView extends MapScreenView implements ScreenNameProvider,
        ActivityResults.ActivityCallbacks, ActivityResults.PermissionResultHandler {
    /**
     * Kept beside the superclass's presenter for the calls only MapPresenter has. It is null until
     * setPresenter, which must come before any click or permission result.
     */
    private MapContract.MapPresenter globalPresenter;

    public GoogleMapView(Context context) {
        this(context, null);
    }

    public GoogleMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Making the stub visible inflates it. The my-location button exists only after that, so
        // this must come before its findViewById.
        final ViewStub stub = findViewById(R.id.map_actions);
        stub.setLayoutResource(R.layout.v_map_global_actions);
        stub.setVisibility(VISIBLE);
        findViewById(R.id.map_global_my_location).setOnClickListener(this::onPinViewClick);
        initialize();
    }

    private void onPinViewClick(final View v) {
        globalPresenter.onMyLocationClicked();
    }

    public void setPresenter(final MapContract.MapPresenter presenter) {
        super.setPresenter(presenter);
        globalPresenter = presenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        globalPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getScreenName() {
        // Fixed name returned as the screen name for this view.
        return "Maps: Google";
    }
}
