/*
 * Base for an attendee pager tab that builds a badge tab view. createView wires a
 * BadgeTabPresenter from the title and badge sources returned for the context, binds it to the
 * TabLayout tab, then installs a BadgeTabView as the tab's custom view and returns it.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.ui.pager.BadgeTabPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabView;
import com.allenex.eventicious.ui.pager.Tab;

@SuppressWarnings("WeakerAccess")
public abstract class AttendeeTab implements Tab {

    private final String title;

    public AttendeeTab(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public View createView(Context context, TabLayout.Tab tabItem) {
        final Tab.TabItemPresenter itemPresenter = new BadgeTabPresenter(
                getTitleSource(context),
                getBadgeSource(context)
        );

        itemPresenter.bindTab(tabItem);

        final BadgeTabView badgeView = new BadgeTabView(context);
        badgeView.setPresenter(itemPresenter);

        tabItem.setCustomView(badgeView);

        return badgeView;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the concrete class, so two tabs of the same subclass are equal
        // even with different titles; hashCode uses the class so that it stays consistent with
        // this.
        return this == o || (o != null && getClass() == o.getClass());

    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
