/*
 * Supplies terms pages to a ViewPager, one TermsPageView per TermsPage. instantiateItem takes a
 * recycled view from a stack or creates a new one, binds the page into it and adds it to the
 * container. destroyItem removes the view and pushes it back onto the stack. The view itself is
 * the page key, so isViewFromObject compares by identity.
 */
package com.allenex.eventicious.ui.terms;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.Stack;

final class TermsPagerAdapter extends PagerAdapter
{
	private final List<TermsPageContract.TermsPage> pages;
	// Page views removed from the pager are kept here for reuse
	private final Stack<TermsPageView> recycledPages = new Stack<>();

	TermsPagerAdapter(final List<TermsPageContract.TermsPage> pages)
	{
		// Wrapped as a read-only view of the caller's list, not a copy. Later changes to that list
		// would still change getCount and the pages that are returned.
		this.pages = Collections.unmodifiableList(pages);
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object)
	{
		return view == object;
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position)
	{
		final TermsPageView pageView = createPage(container, position);

		return pageView;
	}

	public TermsPageView createPage(final ViewGroup container, final int position)
	{
		final TermsPageView pageView = obtainPage(container.getContext());

		new TermsPageBinder(pages.get(position), pageView)
				.bind();

		container.addView(pageView);

		return pageView;
	}

	private TermsPageView obtainPage(final Context context)
	{
		final TermsPageView pageView;

		if (recycledPages.size() > 0)
		{
			pageView = recycledPages.pop();
		}
		else
		{
			pageView = new TermsPageView(context);
			// Only newly created views get ViewPager layout params here; recycled views keep the
			// ones they were given when first created.
			pageView.setLayoutParams(new ViewPager.LayoutParams());
		}

		return pageView;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object)
	{
		final TermsPageView pageView = (TermsPageView) object;

		container.removeView(pageView);
		// Each destroyed view is kept, so a later instantiateItem reuses it instead of inflating a
		// new page.
		recycledPages.push(pageView);
	}
}
