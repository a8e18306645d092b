/*
 * Turns menu actions into Flow history changes. Opening a component, the personal info screen or
 * tag selection replaces the whole history with the menu key at the bottom and the target on top,
 * so going back returns to the menu. Exit replaces the history with the events list alone.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;

import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoScreen;
import com.allenex.eventicious.ui.schedule.filters.TagsSelectionScreen;

import flow.Direction;
import flow.Flow;
import flow.History;

final class MenuRouter implements MenuContract.Router {

    private final Flow flow;
    private final Object screenKey;

    MenuRouter(final Context context, final Object screenKey) {
        this.flow = Flow.get(context);
        this.screenKey = screenKey;
    }

    @Override
    public void openComponentScreen(final BaseComponentHandler component) {
        final ViewCreator screen = component.createScreen();
        // When the component creates no screen, the history is left unchanged and the menu stays
        // visible.
        if (null != screen) {
            final History history = History.emptyBuilder()
                    .push(new MenuKey())
                    .push(screen)
                    .build();
            flow.setHistory(history, Direction.REPLACE);
        }
    }

    @Override
    public void onStart() {
        final History history = History.emptyBuilder()
                .push(new MenuKey())
                .push(new PersonalInfoScreen(1))
                .build();
        flow.setHistory(history, Direction.REPLACE);
    }

    @Override
    public void onItemSelected(final long componentId, final String tag) {
        final History history = History.emptyBuilder()
                .push(new MenuKey())
                .push(new TagsSelectionScreen(componentId, tag, true))
                .build();
        flow.setHistory(history, Direction.REPLACE);
    }

    @Override
    public void onStop() {
        // Unlike the other routes, no menu key is kept beneath, so the events list becomes the
        // only entry.
        flow.replaceHistory(new EventsScreen(), Direction.REPLACE);
    }
}
