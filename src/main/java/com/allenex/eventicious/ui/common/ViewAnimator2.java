/*
 * Animates a view and takes a Runnable that is passed along as the end action.
 */
package com.allenex.eventicious.ui.common;

import android.view.View;

public interface ViewAnimator2 {
    void animate(View view, Runnable endAction);
}
