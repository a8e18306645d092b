/*
 * Slides a view in and out vertically depending on whether an app bar's bottom edge is still
 * inside the parent. Each dependent-view change and each nested scroll calls handleVisibility.
 * That method hides the view while the bar shows and shows it once the bar has scrolled fully
 * away. Two flags mark a running hide or show so that repeated callbacks don't restart it. When
 * one animation is cancelled it starts the opposite one, unless that one is already running.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

@Keep
public final class TabLayoutScrollBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Shared by hide and show, so both 200 ms slides move at constant speed.
     */
    private static final Interpolator INTERPOLATOR = new LinearInterpolator();

    /**
     * The latest app bar passed to onDependentViewChanged; handleVisibility reads its bottom edge.
     */
    private View dependencyView;
    private boolean mIsHiding;
    private boolean mIsShowing;

    public TabLayoutScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    /**
     * Returning true for vertical-only scrolls makes the following onNestedScroll calls, which
     * drive handleVisibility, reach this behaviour. Other axes fall back to super.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
            View target, int nestedScrollAxes, int type) {
        // Ensure we react to vertical scrolling
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes,
                type);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        dependencyView = dependency;
        // Super's result is returned unchanged; this method itself never repositions the child.
        boolean result = super.onDependentViewChanged(parent, child, dependency);
        handleVisibility(child);
        return result;
    }

    private void handleVisibility(View child) {
        // A bottom above 0 means part of the bar is still inside the parent.
        boolean dependencyVisible = dependencyView.getBottom() > 0;
        // Only VISIBLE can start a hide and only INVISIBLE can start a show, so a GONE child is
        // never animated. A finished hide leaves the view INVISIBLE, so the two states alternate.
        if (child.getVisibility() == View.VISIBLE && !mIsHiding && dependencyVisible) {
            hide(child);
        } else if (child.getVisibility() == View.INVISIBLE && !mIsShowing && !dependencyVisible) {
            show(child);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target,
                dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        handleVisibility(child);
    }

    /**
     * Slides the view up by its own height and makes it INVISIBLE when done. If cancelled, it
     * turns around into a show unless one is already in progress.
     */
    private void hide(final View view) {
        mIsHiding = true;
        ViewPropertyAnimator animator =
                view.animate()
                        .translationY(-view.getHeight())
                        .setInterpolator(INTERPOLATOR)
                        .setDuration(200);

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsHiding = false;
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsHiding = false;
                if (!mIsShowing) {
                    show(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void show(final View view) {
        mIsShowing = true;
        // Starts from the fully hidden position so the slide-in always covers the whole height,
        // even after an interrupted hide.
        view.setTranslationY(-view.getHeight());
        ViewPropertyAnimator animator =
                view.animate()
                        .translationY(0)
                        .setInterpolator(INTERPOLATOR)
                        .setDuration(200);

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible only as the slide begins, so it doesn't flash at its old position
                // first.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsShowing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Mirrors hide: a cancelled show turns around into a hide unless one is already
                // running.
                mIsShowing = false;
                if (!mIsHiding) {
                    hide(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
}
