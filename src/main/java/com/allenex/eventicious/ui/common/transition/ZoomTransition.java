/*
 * Shrinks the outgoing top view toward a small area near the top-left while fading it out, and
 * slides the incoming top view up from one window height below while it fades in. The constructor
 * fixes the shrink target, the window size and the duration. applyAlpha sets the starting alpha
 * and offset. animate plays every animator together and completes when both the set and
 * AnimationCompletables.forView for the incoming view complete.
 */
package com.allenex.eventicious.ui.common.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.view.View;

import com.allenex.eventicious.rx.AnimatorCompletable;
import com.allenex.eventicious.ui.common.util.AnimationCompletables;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.utils.DeviceInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Stack;

import ooo.shpyu.R;

/**
 * A transition animation that zooms in views.
 */
final class ZoomTransition implements AlphaAnimator {

    private final PointF centerOffset;
    private final Point screenSize;
    private final int animationDuration;

    /**
     * Create a zoom transition.
     * @param context A context to access resources.
     */
    ZoomTransition(@NonNull final Context context) {
        final int actionBarHeight = ThemeUtils.getActionBarHeight(context);
        screenSize = DeviceInfo.getWindowSize(context);
        // With an action bar of 56 and a 1080×1920 window, this gives (-512, -932). A full-window
        // view with the default centre pivot then moves its centre from (540, 960) to (28, 28),
        // the middle of an action-bar-sized square in the top-left corner.
        centerOffset = new PointF((actionBarHeight - screenSize.x) / 2.0f, (actionBarHeight - screenSize.y) / 2.0f);

        animationDuration = context.getResources().getInteger(R.integer.animation_duration);
    }

    @Override
    public void applyAlpha(@NonNull final Stack<View> viewsFrom, @NonNull final Stack<View> viewsTo) {
        // These checks cover empty stacks here only; animate and playAnimations peek without
        // checking.
        if (viewsFrom.size() > 0) {
            viewsFrom.peek().setAlpha(1);
        }

        if (viewsTo.size() > 0) {
            viewsTo.peek().setAlpha(0);
            // The view starts one window height below its layout position, and the TRANSLATION_Y
            // animator brings it back to 0.
            viewsTo.peek().setTranslationY(screenSize.y);
        }
    }

    @NonNull
    @Override
    public Completable animate(@NonNull final Stack<View> viewsFrom, @NonNull final Stack<View> viewsTo) {
        // viewsTo.peek() is evaluated when animate is called, while viewsFrom.peek() waits until
        // the set is built on subscription.
        return Single.fromCallable(AnimatorSet::new)
                .doOnSuccess(a -> playAnimations(viewsFrom, viewsTo, a))
                .flatMapCompletable(AnimatorCompletable::new)
                .mergeWith(AnimationCompletables.forView(viewsTo.peek()));
    }

    private void playAnimations(@NonNull final Stack<View> viewsFrom,
                                @NonNull final Stack<View> viewsTo,
                                @NonNull final AnimatorSet a) {
        // The outgoing scale animators give an explicit start of 1, so the shrink always begins
        // from full size; the other animators start from the properties' current values.
        a.playTogether(
                ObjectAnimator.ofFloat(viewsFrom.peek(), View.SCALE_X, 1, 0).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsFrom.peek(), View.SCALE_Y, 1, 0).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsFrom.peek(), View.TRANSLATION_X, centerOffset.x).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsFrom.peek(), View.TRANSLATION_Y, centerOffset.y).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsFrom.peek(), View.ALPHA, 0).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsTo.peek(), View.ALPHA, 1).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsTo.peek(), View.TRANSLATION_Y, 0).setDuration(animationDuration)
        );
    }
}
