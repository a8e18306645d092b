package com.allenex.eventicious.ui.common.transition;

import android.support.annotation.NonNull;

import flow.Traversal;

/**
 * Implement when your key has a transition contract.
 */
public interface TransitionProvider {
    /**
     * Return an alpha animator for traversal.
     * @param traversal Traversal info.
     * @return An alpha animator not null.
     */
    @NonNull
    AlphaAnimator transitionFor(@NonNull Traversal traversal);
}
