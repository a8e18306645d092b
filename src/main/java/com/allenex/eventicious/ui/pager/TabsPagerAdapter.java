/*
 * Pager adapter whose pages are created by the tabs it holds, one page per tab in list order, each
 * built from the container's context.
 */
package com.allenex.eventicious.ui.pager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.widget.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TabsPagerAdapter<T extends Tab> extends ViewPagerAdapter {
    private final ViewPager viewPager;
    private final List<T> tabs = new ArrayList<>();

    public TabsPagerAdapter(final ViewPager viewPager) {
        this.viewPager = viewPager;

        // Keeps up to two pages on each side of the current page alive offscreen.
        this.viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public View createPage(final int position, final ViewGroup container) {
        return tabs.get(position).createView(container.getContext());
    }

    /**
     * The list is replaced only when it differs by List.equals. Setting the pager's adapter to
     * null and then back forces the pager to drop its old pages and rebuild them from the new
     * list.
     */
    public void setItems(final List<T> newTabs) {
        if (!Objects.equals(newTabs, tabs)) {
            tabs.clear();
            tabs.addAll(newTabs);

            viewPager.setAdapter(null);
            viewPager.setAdapter(this);
        }
    }
}
