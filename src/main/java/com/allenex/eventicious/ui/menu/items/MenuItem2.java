/*
 * A diffable menu entry that knows how to draw itself into a MenuItemView.
 */
package com.allenex.eventicious.ui.menu.items;

import android.support.annotation.NonNull;

import com.brarotix.adapter.diff.DiffItem;

public interface MenuItem2<T extends DiffItem<T>> extends DiffItem<T> {

    void bindView(@NonNull MenuItemView view);
}
