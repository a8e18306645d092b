/*
 * Copies a page's title, text and image id onto its view each time bind is called.
 */
package com.allenex.eventicious.ui.terms;

/**
 * Shows one terms page on a page view.
 */
final class TermsPageBinder
{
	private final TermsPageContract.TermsPage page;
	private final TermsPageContract.PageView  view;

	TermsPageBinder(final TermsPageContract.TermsPage page, final TermsPageContract.PageView view)
	{
		this.page = page;
		this.view = view;
	}

	void bind()
	{
		view.setTitle(page.getTitle());
		view.setText(page.getText());
		// An image id of 0 is passed on unchanged for a page without one.
		view.setImage(page.getImage());
	}
}
