/*
 * Opens the tag selection screen for one event by replacing the whole Flow navigation history with
 * a two-entry stack.
 */
package com.allenex.eventicious.ui.schedule.filters.button;

import android.content.Context;

import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.schedule.filters.TagsSelectionScreen;

import flow.Direction;
import flow.Flow;

public final class FiltersNavigator implements SelectionButtonContract.SelectionNavigator {
    private final long eventId;
    private final String title;
    private final Context context;

    public FiltersNavigator(long eventId, String title, Context context) {
        this.eventId = eventId;
        this.title = title;
        this.context = context;
    }

    @Override
    public void openScreen() {
        // The menu key sits beneath the selection screen, so going back from it lands on the menu;
        // REPLACE drops every earlier history entry rather than pushing onto it.
        Flow.get(context)
                .setHistory(flow.History
                        .emptyBuilder()
                        .push(new MenuKey())
                        .push(new TagsSelectionScreen(eventId, title, false))
                        .build(),
                        Direction.REPLACE);
    }
}
