package com.allenex.eventicious.ui.map;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.ui.pager.BadgeTabPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabView;
import com.allenex.eventicious.ui.pager.Tab;

import java.util.Objects;

/**
 * Base for a map page tab, identified by an id, a title and the subclass's Type. createView builds
 * a BadgeTabPresenter from getTitleSource and getBadgeSource and binds it to the TabLayout tab. It
 * then installs a BadgeTabView driven by that presenter as the tab's custom view. Two tabs are
 * equal only when they are the same class and match on id, title and Type, so lists of tabs can be
 * compared element by element.
 */
public abstract class MapTab implements Tab {

    private final long tabId;
    private final String title;

    public MapTab(final long tabId, final String title) {
        this.tabId = tabId;
        this.title = title;
    }

    public abstract Type getType();

    public long getTabId() {
        return tabId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public View createView(Context context, TabLayout.Tab tab) {

        final BadgeTabPresenter presenter = new BadgeTabPresenter(getTitleSource(context), getBadgeSource(context));
        presenter.bindTab(tab);

        final BadgeTabView view = new BadgeTabView(context);
        view.setPresenter(presenter);
        tab.setCustomView(view);

        return view;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MapTab mapTab = (MapTab) o;

        // The negated OR is true only when id, title and Type all match; for example, tabs (5,
        // "Hall", INDOOR) and (5, "Hall", GLOBAL) differ by Type alone and are unequal.
        return !(tabId != mapTab.tabId || !Objects.equals(title, mapTab.title) || !Objects.equals(getType(), mapTab.getType()));
    }

    @Override
    public int hashCode() {
        return Objects.hash(tabId, title, getType());
    }

    public enum Type {GLOBAL, INDOOR}

}
