/*
 * Shows or hides a badge dot inside a toolbar icon according to the app's badge feed.
 * onIconChanged finds the badge layer in a layered icon, replaces it with a hidden, non-tinted
 * drawable and publishes that drawable. start combines it with a distinct has-badge flag and sets
 * its alpha on the main thread. Both relays keep their last value, so after stop clears the
 * subscriptions, a later start applies the current state again.
 */
package com.allenex.eventicious.ui.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.Pair;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.app.badge.BadgeCounter;
import com.allenex.eventicious.ui.common.tint.NoTintDrawable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import ooo.shpyu.R;

public final class ToolbarBadgeController implements ToolbarHost.ToolbarIconListener {

    private final Context ctx;
    private final AppApi.BadgeFeed badgeSource;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final com.jakewharton.rxrelay2.BehaviorRelay<Boolean> hasBadgeRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();
    private final com.jakewharton.rxrelay2.BehaviorRelay<Drawable> badgeDrawableRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();

    public ToolbarBadgeController(Context ctx) {
        this.ctx = ctx;
        badgeSource = App.getApp(ctx).getAppComponent().getBadgeFeed();
    }

    @Override
    public void start() {
        disposables.add(badgeSource.getBadges()
                .map(ToolbarBadgeController::hasBadgeCount)
                .distinctUntilChanged()
                .subscribe(hasBadgeRelay));

        // Emits only once both relays hold a value, then again whenever either one changes.
        disposables.add(Observable.combineLatest(badgeDrawableRelay, hasBadgeRelay, Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ToolbarBadgeController::setBadgeAlpha));
    }

    private static Boolean hasBadgeCount(BadgeCounter badge) {
        // Only a BadgeCount above zero counts as a badge; any other counter type gives false.
        return badge instanceof BadgeCounter.BadgeCount && ((BadgeCounter.BadgeCount) badge).getValue() > 0;
    }

    private static void setBadgeAlpha(Pair<Drawable, Boolean> pair) {
        pair.first.setAlpha(pair.second ? 255 : 0);
    }

    @Override
    public void stop() {
        // clear disposes the subscriptions but leaves the container usable, so start can be called
        // again.
        disposables.clear();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onIconChanged(Drawable icon) {
        if (icon instanceof DrawableWrapper) {
            // Unwraps one wrapper layer to reach a possible LayerDrawable.
            icon = ((DrawableWrapper) icon).getWrappedDrawable();
        }
        if (icon instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) icon;
            Drawable badge = layers.findDrawableByLayerId(R.id.toolbar_icon_badge);
            if (badge == null) return;
            // The badge layer is replaced once and starts hidden
            if (!(badge instanceof NoTintDrawable)) {
                badge = new NoTintDrawable(ContextCompat.getDrawable(ctx, R.drawable.badge_small_background));
                badge.setAlpha(0);
            }
            // mutate keeps the layer swap from affecting other icons that share the same drawable
            // state.
            LayerDrawable mutable = (LayerDrawable) layers.mutate();
            mutable.setDrawableByLayerId(R.id.toolbar_icon_badge, badge);
            badgeDrawableRelay.accept(badge);
        }
    }
}
