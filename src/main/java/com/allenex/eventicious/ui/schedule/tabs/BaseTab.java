/*
 * Base for pager tabs that keep a component handler. It builds each tab's header as a badge view,
 * with a presenter fed by the subclass's title and badge sources. Tabs compare and hash by class
 * alone.
 */
package com.allenex.eventicious.ui.schedule.tabs;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.ui.pager.BadgeTabPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabView;
import com.allenex.eventicious.ui.pager.Tab;

public abstract class BaseTab implements Tab
{
    private final BaseComponentHandler component;

    public BaseTab(final BaseComponentHandler component)
    {
        this.component = component;
    }

    public BaseComponentHandler getService()
    {
        return component;
    }

    /**
     * The presenter is bound to the TabLayout tab before the view that displays it is set as the
     * tab's custom view.
     */
    @Override
    public View createView(final Context context, final TabLayout.Tab tab)
    {
        final Tab.TabItemPresenter viewPresenter = new BadgeTabPresenter(getTitleSource(
            context),
                                                                         getBadgeSource(context));
        viewPresenter.bindTab(tab);

        final BadgeTabView tabView = new BadgeTabView(context);
        tabView.setPresenter(viewPresenter);
        tab.setCustomView(tabView);

        return tabView;
    }

    @Override
    public boolean equals(final Object o)
    {
        // Equality uses only the runtime class, so it ignores the component and subclass fields
        // such as FavoritesTab's scheduleId; two FavoritesTabs are always equal.
        return this == o
            || o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode()
    {
        // Class-based hash, matching the class-only equals.
        return getClass().hashCode();
    }
}
