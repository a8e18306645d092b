package com.allenex.eventicious.ui.common.utils;

import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Shows, hides and moves views with short property animations. Each call starts at once; an end
 * action, when given, runs after the animation on the main thread.
 */
public final class ViewAnimations {

    public static final long DEFAULT_DURATION = 200L;

    public static final Interpolator DEFAULT = new DecelerateInterpolator();
    public static final Interpolator DEFAULT_ANIMATION = DEFAULT;
    public static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public static final Interpolator FADE = new LinearInterpolator();

    /**
     * An end action with nothing to do after a view has appeared.
     */
    public static final Runnable APPEAR = () -> {
    };

    private static final float SHIFT_DP = 24f;

    private ViewAnimations() {
    }

    public static void show(final View view) {
        show(view, (Runnable) null);
    }

    public static void hide(final View view) {
        hide(view, (Runnable) null);
    }

    public static void show(final View view, @Nullable final Runnable endAction) {
        appear(view, 0, DEFAULT_DURATION, DEFAULT, endAction);
    }

    /**
     * Fades the view out and then removes it from the layout (GONE).
     */
    public static void hide(final View view, @Nullable final Runnable endAction) {
        disappear(view, 0, DEFAULT_DURATION, DEFAULT, View.GONE, endAction);
    }

    public static void show(final View view, @Nullable final Interpolator interpolator) {
        appear(view, 0, DEFAULT_DURATION, interpolator, null);
    }

    public static void hide(final View view, @Nullable final Interpolator interpolator) {
        disappear(view, 0, DEFAULT_DURATION, interpolator, View.GONE, null);
    }

    public static void show(final View view, final long startDelay, final long duration, @Nullable final Runnable endAction) {
        appear(view, startDelay, duration, DEFAULT, endAction);
    }

    public static void showDelayed(final View view, final long startDelay, final long duration, @Nullable final Runnable endAction) {
        appear(view, startDelay, duration, DEFAULT, endAction);
    }

    /**
     * Fades the view out after the delay and leaves it with the given visibility.
     */
    public static void hideDelayed(final View view, final long startDelay, final long duration, final int endVisibility,
                                   @Nullable final Runnable endAction) {
        disappear(view, startDelay, duration, DEFAULT, endVisibility, endAction);
    }

    public static void showWithDuration(final View view, final long duration, @Nullable final Interpolator interpolator) {
        appear(view, 0, duration, interpolator, null);
    }

    public static void showWithAnimation(final View view, final long duration) {
        appear(view, 0, duration, DEFAULT, null);
    }

    public static void showWithAnimation(final View view, @Nullable final Interpolator interpolator) {
        appear(view, 0, DEFAULT_DURATION, interpolator, null);
    }

    public static void fadeIn(final View view) {
        appear(view, 0, DEFAULT_DURATION, FADE, null);
    }

    public static void fadeOut(final View view) {
        disappear(view, 0, DEFAULT_DURATION, FADE, View.GONE, null);
    }

    public static void fadeIn(final View view, @Nullable final Interpolator interpolator) {
        appear(view, 0, DEFAULT_DURATION, interpolator, null);
    }

    public static void fadeIn(final View view, final long duration, @Nullable final Runnable endAction) {
        appear(view, 0, duration, FADE, endAction);
    }

    public static void fadeOut(final View view, final long duration, @Nullable final Runnable endAction) {
        disappear(view, 0, duration, FADE, View.GONE, endAction);
    }

    public static void animateShow(final View view, final long duration) {
        appear(view, 0, duration, DEFAULT, null);
    }

    public static void animateHide(final View view, final long duration) {
        disappear(view, 0, duration, DEFAULT, View.GONE, null);
    }

    /**
     * Fades in a view that was just made visible, from fully transparent.
     */
    public static void animate(final View view) {
        view.setAlpha(0f);
        appear(view, 0, DEFAULT_DURATION, DEFAULT, null);
    }

    /**
     * Fades the view's new content in, from fully transparent.
     */
    public static void animateChange(final View view, final long duration) {
        view.setAlpha(0f);
        appear(view, 0, duration, DEFAULT, null);
    }

    /**
     * Fades the view in while it slides down into place.
     */
    public static void animateReveal(final View view, @Nullable final Interpolator interpolator) {
        view.setTranslationY(-shift(view));
        start(view, 0, DEFAULT_DURATION, interpolator, null).translationY(0f);
        appear(view, 0, DEFAULT_DURATION, interpolator, null);
    }

    /**
     * Fades the view in while it slides up into place.
     */
    public static void animateEnter(final View view, @Nullable final Interpolator interpolator) {
        view.setTranslationY(shift(view));
        start(view, 0, DEFAULT_DURATION, interpolator, null).translationY(0f);
        appear(view, 0, DEFAULT_DURATION, interpolator, null);
    }

    /**
     * Fades the view in while it grows to full size.
     */
    public static void animateAppearance(final View view) {
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        start(view, 0, DEFAULT_DURATION, DEFAULT, null).scaleX(1f).scaleY(1f).alpha(1f);
    }

    /**
     * Dims the view briefly and brings it back, to draw the eye to it.
     */
    public static void animateHighlight(final View view) {
        start(view, 0, DEFAULT_DURATION, FADE, () -> start(view, 0, DEFAULT_DURATION, FADE, null).alpha(1f))
                .alpha(0.4f);
    }

    /**
     * The first of two tabs enters from the start side.
     */
    public static void animateFirstTab(final View view, @Nullable final Runnable endAction) {
        view.setTranslationX(-shift(view));
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        start(view, 0, DEFAULT_DURATION, DEFAULT, endAction).translationX(0f).alpha(1f);
    }

    /**
     * The second of two tabs enters from the end side.
     */
    public static void animateSecondTab(final View view, @Nullable final Runnable endAction) {
        view.setTranslationX(shift(view));
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        start(view, 0, DEFAULT_DURATION, DEFAULT, endAction).translationX(0f).alpha(1f);
    }

    /**
     * Runs the action once the view has been laid out; at once when it already is.
     */
    public static void runWhenReady(final View view, final Runnable action) {
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    public static void runAfterLayout(final View view, final Runnable action) {
        runWhenReady(view, action);
    }

    private static void appear(final View view, final long startDelay, final long duration,
                               @Nullable final Interpolator interpolator, @Nullable final Runnable endAction) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        start(view, startDelay, duration, interpolator, endAction).alpha(1f);
    }

    private static void disappear(final View view, final long startDelay, final long duration,
                                  @Nullable final Interpolator interpolator, final int endVisibility,
                                  @Nullable final Runnable endAction) {
        start(view, startDelay, duration, interpolator, () -> {
            view.setVisibility(endVisibility);
            if (endAction != null) {
                endAction.run();
            }
        }).alpha(0f);
    }

    private static ViewPropertyAnimator start(final View view, final long startDelay, final long duration,
                                              @Nullable final Interpolator interpolator, @Nullable final Runnable endAction) {
        final ViewPropertyAnimator animator = view.animate()
                .setStartDelay(startDelay)
                .setDuration(duration)
                .setInterpolator(interpolator != null ? interpolator : DEFAULT);
        // A null end action would keep the one from an earlier animation of the same view.
        animator.withEndAction(endAction != null ? endAction : () -> {
        });
        return animator;
    }

    private static float shift(final View view) {
        return SHIFT_DP * view.getResources().getDisplayMetrics().density;
    }
}
