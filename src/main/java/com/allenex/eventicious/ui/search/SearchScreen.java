package com.allenex.eventicious.ui.search;

import com.allenex.eventicious.ui.common.ViewCreator;

/**
 * Key of a search screen opened over another screen, its origin. The screen transitions tell by the
 * origin key whether the user goes to, returns to or leaves a search; subclasses build the view.
 */
public abstract class SearchScreen implements ViewCreator {

    private final ViewCreator originKey;

    protected SearchScreen(final ViewCreator originKey) {
        this.originKey = originKey;
    }

    /**
     * The key of the screen the search was opened from.
     */
    public ViewCreator getOriginKey() {
        return originKey;
    }
}
