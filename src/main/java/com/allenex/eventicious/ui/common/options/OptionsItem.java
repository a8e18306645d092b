package com.allenex.eventicious.ui.common.options;

import android.support.annotation.StringRes;

/**
 * An entry of an options menu.
 */
public interface OptionsItem {

    /**
     * Also the entry's place in the menu.
     */
    int getId();

    @StringRes
    int getTitleResId();
}
