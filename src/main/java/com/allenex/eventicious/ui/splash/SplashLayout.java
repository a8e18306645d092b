/*
 * Splash screen view: a ConstraintLayout that inflates the splash layout, attaches its presenter
 * when it enters a window and detaches it when it leaves. When the view is reported as appeared,
 * it starts an off-screen MapView and shuts it down as soon as the map is ready.
 */
package com.allenex.eventicious.ui.splash;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;

import ooo.shpyu.R;

final class SplashLayout extends ConstraintLayout implements ViewLifecycle, Splash.Attachable {
    private Splash.Presenter presenter;

    public SplashLayout(final Context context) {
        this(context, null);
    }

    public SplashLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.v_splash, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setPresenter must already have been called, because this line throws if the presenter is
        // still null.
        presenter.attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detach();
    }

    @Override
    public void onViewAppeared() {
        // Temporary map view, not added to the layout
        final MapView mapView = new MapView(getContext());
        mapView.onCreate((Bundle) null);
        mapView.onStart();
        mapView.onResume();
        // Only this callback refers to the MapView once the method returns; showMap ignores the
        // map and ends the lifecycle started above.
        mapView.getMapAsync(googleMap -> showMap(mapView, googleMap));
    }

    private static void showMap(final MapView mapView, final GoogleMap googleMap) {
        // Undoes onResume, onStart and onCreate in reverse order.
        mapView.onPause();
        mapView.onStop();
        mapView.onDestroy();
    }

    public void setPresenter(final Splash.Presenter presenter) {
        this.presenter = presenter;
    }
}
