/*
 * Navigates from the filter screen to the schedule by replacing the whole Flow history with a menu
 * key followed by a schedule tab for the stored schedule id and title. Going back from the
 * schedule therefore reaches the menu, not this screen.
 */
package com.allenex.eventicious.ui.schedule.filters;

import android.content.Context;

import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.schedule.tabs.ScheduleTab;

import flow.Direction;
import flow.Flow;
import flow.History;

public class FlowRouter implements TagsSelectionContract.Router {

    private final long scheduleId;

    private final String title;

    private final Context context;

    FlowRouter(final long scheduleId,
               final String title,
               final Context context) {
        this.scheduleId = scheduleId;
        this.title = title;
        this.context = context;
    }

    @Override
    public void openSchedule() {
        Flow.get(context)
                .setHistory(
                        History.emptyBuilder()
                                .push(new MenuKey())
                                .push(new ScheduleTab(scheduleId, title))
                                .build(),
                        Direction.REPLACE
                );
    }

}
