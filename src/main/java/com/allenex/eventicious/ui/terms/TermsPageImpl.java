package com.allenex.eventicious.ui.terms;

/**
 * A terms page built from a title, a text and an image resource.
 */
final class TermsPageImpl implements TermsPageContract.TermsPage
{
	private final String title;
	private final String text;
	private final int    image;

	TermsPageImpl(final String title, final String text, final int image)
	{
		this.title = title;
		this.text = text;
		this.image = image;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public String getText()
	{
		return text;
	}

	@Override
	public int getImage()
	{
		return image;
	}
}
