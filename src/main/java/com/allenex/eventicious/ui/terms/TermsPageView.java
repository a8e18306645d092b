/*
 * Full-size page used inside the terms pager. It inflates i_terms_page into a white
 * ConstraintLayout and implements the PageView setters for title, text and image resource.
 */
package com.allenex.eventicious.ui.terms;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ooo.shpyu.R;

final class TermsPageView extends ConstraintLayout implements TermsPageContract.PageView
{
	private final TextView  titleView;
	private final TextView  textView;
	private final ImageView pageImage;

	public TermsPageView(final Context context)
	{
		this(context, null);
	}

	public TermsPageView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TermsPageView(final Context context, final AttributeSet attrs, final int defaultStyle)
	{
		super(context, attrs, defaultStyle);

		// Fills the parent in both directions. When the pager adapter creates a new page it
		// replaces these with ViewPager.LayoutParams.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.WHITE);

		inflate(getContext(), R.layout.i_terms_page, this);

		pageImage = (ImageView) findViewById(R.id.terms_page_image);
		titleView = (TextView) findViewById(R.id.terms_page_title);
		textView = (TextView) findViewById(R.id.terms_page_text);
	}

	@Override
	public void setTitle(final String title)
	{
		titleView.setText(title);
	}

	@Override
	public void setText(final String text)
	{
		textView.setText(text);
	}

	@Override
	public void setImage(final int id)
	{
		pageImage.setImageResource(id);
	}
}
