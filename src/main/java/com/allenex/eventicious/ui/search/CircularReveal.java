/*
 * Runs the search screen's show and hide animations. Each is a circular reveal of a view, centered
 * near its right edge, combined with an alpha fade of that view and a separate fade of a content
 * view, with a callback once the animation ends. Both entry points read the view's current size,
 * so they must run after layout. Before Lollipop only the alpha fade is played.
 */
package com.allenex.eventicious.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/** Circular reveal animator that animates search UI showing and hiding transitions. */
final class CircularReveal {

    /**
     * The reveal runs 300 ms, while the view's fade waits 200 ms and then lasts 100 ms, so both
     * finish together at 300 ms.
     */
    private static final int REVEAL_ANIM_DURATION = 300;
    private static final int FADE_ANIM_DURATION = 100;
    private static final int FADE_ANIM_START_DELAY = 200;

    /**
     * Starts the show UI animation.
     * @param view View that needed to be animated.
     * @param onEnd Action to run on animation end.
     */
    public static void show(final View view, final View content, final Runnable onEnd) {
        final int height = view.getHeight();
        final int width = view.getWidth();
        content.setAlpha(0);

        // The circle is centered half a height in from the right edge and vertically centered, and
        // grows from the height to the full width. For a 1080 by 168 view, the center is (996, 84)
        // and the radius goes from 168 to 1080.
        final Animator show = createRevealAnimator(view, width - height / 2, height / 2, height, width, 1);
        show.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(final Animator animation) {
                // The content fade reuses the reveal's interpolator so that both move at the same
                // pace.
                content.animate().alpha(1).setInterpolator(animation.getInterpolator()).start();
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                onEnd.run();
            }
        });
        show.start();
    }

    /**
     * Starts the hide UI animation.
     * @param view View that needed to be animated.
     * @param onEnd Action to run on animation end.
     */
    public static void hide(final View view, final View content, final Runnable onEnd) {
        final int height = view.getHeight();
        final int width = view.getWidth();
        content.setAlpha(1);

        // Mirrors show with the same center, but the radius shrinks from the width back to the
        // height and the view fades to transparent.
        final Animator hide = createRevealAnimator(view, width - height / 2, height / 2, width, height, 0);
        hide.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(final Animator animation) {
                content.animate().alpha(0).setInterpolator(animation.getInterpolator()).start();
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                onEnd.run();
            }
        });
        hide.start();
    }

    private static Animator createRevealAnimator(final View view,
                                                 final int cx,
                                                 final int cy,
                                                 final float startRadius,
                                                 final float endRadius,
                                                 final float alpha) {
        // Start from the opposite of the target alpha.
        view.setAlpha(alpha == 0 ? 1 : 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Animator revealAnimator =
                    ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, endRadius);
            revealAnimator.setDuration(REVEAL_ANIM_DURATION);

            final AnimatorSet animatorSet = new AnimatorSet();
            final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
            fadeAnimator.setDuration(FADE_ANIM_DURATION).setStartDelay(FADE_ANIM_START_DELAY);
            animatorSet.playTogether(revealAnimator, fadeAnimator);

            return animatorSet;
        } else {
            // Without circular reveal support, the fade alone carries the transition and uses the
            // animator's default duration.
            return ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
        }
    }
}
