/*
 * Builds a view from a context and, being Parcelable, can itself be saved and restored.
 * Implementers also report whether their view has a toolbar.
 */
package com.allenex.eventicious.ui.common;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;

public interface ViewCreator extends Parcelable {

    @NonNull
    View createView(@NonNull Context context);

    /**
     * @return {@code false} by default
     */
    default boolean hasToolbar() {
        return false;
    }
}
