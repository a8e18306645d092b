package com.allenex.eventicious.ui.terms;

/**
 * One page of the terms: its data and the view that shows it.
 */
interface TermsPageContract
{
	interface TermsPage
	{
		String getTitle();

		String getText();

		/**
		 * A drawable resource id, or 0 for a page without an image.
		 */
		int getImage();
	}

	interface PageView
	{
		void setTitle(String title);

		void setText(String text);

		void setImage(int id);
	}
}
