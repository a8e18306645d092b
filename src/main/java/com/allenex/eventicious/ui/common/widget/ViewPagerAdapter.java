/*
 * A pager adapter whose pages are views built by createPage and tagged with their position.
 */
package com.allenex.eventicious.ui.common.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import ooo.shpyu.R;

public abstract class ViewPagerAdapter extends PagerAdapter {

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) container;
        View view = createPage(position, container);
        view.setTag(R.id.viewpager_position_tag, position);
        // Pages at or before the current item go first and later ones go last: with current item
        // 2, page 1 is inserted at index 0 and page 3 is appended.
        viewPager.addView(view, position <= viewPager.getCurrentItem() ? 0 : viewPager.getChildCount());

        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the tagged position, so a page keeps its place when the data set changes.
        return (int) ((View) object).getTag(R.id.viewpager_position_tag);
    }

    public abstract View createPage(int position, ViewGroup container);
}
