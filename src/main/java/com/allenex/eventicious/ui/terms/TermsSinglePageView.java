/*
 * Scrollable view that shows the terms as a single document. The title is shown or hidden
 * depending on null. The text is rendered from HTML asynchronously by the app's HtmlRenderer,
 * using styles taken from the text view, and appears when the result arrives, with tappable links.
 * Images are not shown.
 */
package com.allenex.eventicious.ui.terms;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.html.HtmlRenderer;
import com.allenex.eventicious.services.html.HtmlStyles;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import ooo.shpyu.R;

final class TermsSinglePageView extends ScrollView implements TermsPageContract.PageView
{
	private final CompositeDisposable disposables = new CompositeDisposable();

	private final TextView     titleView;
	private final TextView     textView;
	private final HtmlRenderer htmlParser;

	public TermsSinglePageView(final Context context)
	{
		this(context, null);
	}

	public TermsSinglePageView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TermsSinglePageView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// Wraps its content height, so the parent's size decides whether the content scrolls.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		inflate(getContext(), R.layout.i_terms_page_single, this);

		titleView = (TextView) findViewById(R.id.terms_page_title);
		textView = (TextView) findViewById(R.id.terms_page_text);
		// Needed so that links in the rendered HTML respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		htmlParser = App.getApp(context)
				.getAppComponent()
				.getFiles();
	}

	@Override
	public void setTitle(final String title)
	{
		// Only null hides the title; an empty string still leaves a visible, empty title.
		if (title != null)
		{
			titleView.setVisibility(VISIBLE);
			titleView.setText(title);
		}
		else
		{
			titleView.setVisibility(GONE);
		}
	}

	@Override
	public void setText(final String text)
	{
		if (text != null)
		{
			final HtmlStyles styles = new HtmlStyles(textView);

			// A render error is ignored, and the text view keeps the visibility and content it had
			// from the layout.
			htmlParser.render(text, styles)
					.subscribe((Consumer<CharSequence>) this::showText, Functions.emptyConsumer());
		}
		else
		{
			textView.setVisibility(GONE);
		}
	}

	private void showText(final CharSequence text)
	{
		textView.setVisibility(VISIBLE);
		textView.setText(text);
	}

	/**
	 * This view has no image, so the icon id is ignored.
	 */
	@Override
	public void setImage(final int id)
	{

	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		disposables.clear();
	}
}
