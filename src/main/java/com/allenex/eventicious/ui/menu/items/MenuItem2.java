package com.allenex.eventicious.ui.menu.items;

import android.support.annotation.NonNull;

import com.brarotix.a.a.d;

/**
 * Items bind their own view, which lets one adapter show every item kind.
 */
public interface MenuItem2<T extends d<T>> extends d<T> {

    void bindView(@NonNull MenuItemView view);
}
