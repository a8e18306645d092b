/*
 * Tabs router backed by Flow navigation: going to attendees calls MenuKey.goBack on the Flow
 * obtained from the stored context, and reset does nothing.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;

import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.pager.TabsContract.TabsRouter;

import flow.Flow;

public class FlowTabsRouter implements TabsRouter {
    protected final Context context;

    public FlowTabsRouter(final Context context) {
        this.context = context;
    }

    @Override
    public void navigateToAttendees() {
        MenuKey.goBack(Flow.get(context));
    }

    @Override
    public void reset() {

    }
}
