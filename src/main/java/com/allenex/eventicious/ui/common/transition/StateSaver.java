package com.allenex.eventicious.ui.common.transition;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Implement in any screen that supports instance state saving and restoring.
 */
public interface StateSaver {

    /**
     * Called when the view instance is being saved.
     * Put the view instance state to the provided bundle.
     * @param state A bundle that stores the view instance state.
     */
    void saveState(@NonNull Bundle state);

    /**
     * Called when the view instance may be restored.
     * Restore the view instance state from the provided bundle.
     * @param state A bundle with the view instance state.
     */
    void restoreState(@NonNull Bundle state);
}
