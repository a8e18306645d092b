/*
 * Terms screen layout and the View side of the contract. It hosts the content area, a page
 * indicator, an accept checkbox, a terms link and the Continue button, and forwards each user
 * action to the presenter. It attaches to the presenter when added to a window and detaches when
 * removed, so setPresenter must be called before attachment. Content is replaced wholesale: either
 * a ViewPager with the indicator shown, or one scrolling page with the button shadow shown.
 */
package com.allenex.eventicious.ui.terms;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.widget.ViewPager;
import com.rd.PageIndicatorView;

import java.util.List;

import ooo.shpyu.R;

/**
 * Implementation of {@link TermsContract.View}.
 */
final class TermsView extends ConstraintLayout implements TermsContract.View, ScreenNameProvider
{
	private final Button            continueButton;
	private final PageIndicatorView pageIndicator;
	private final FrameLayout       contentContainer;
	private final CheckBox          acceptCheckbox;
	private final View              buttonShadow;

	private TermsContract.Presenter presenter;

	public TermsView(final Context context)
	{
		this(context, null);
	}

	public TermsView(final Context context, final AttributeSet attrs)
	{
		// The two-argument constructor uses the theme's contentStyle attribute as the default
		// style.
		this(context, attrs, R.attr.contentStyle);
	}

	public TermsView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		// The context is wrapped in the registration theme, so getContext() and the inflated
		// children use that theme whatever the caller's theme is.
		super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Registration), attrs, defStyle);

		inflate(getContext(), R.layout.v_terms, this);

		continueButton = (Button)findViewById(R.id.terms_continue);
		continueButton.setOnClickListener(this::onContinueClicked);

		contentContainer = (FrameLayout)findViewById(R.id.terms_content_container);
		pageIndicator = (PageIndicatorView)findViewById(R.id.terms_pager_indicator);

		acceptCheckbox = (CheckBox)findViewById(R.id.terms_accept_checkbox);
		acceptCheckbox.setOnCheckedChangeListener(this::onAcceptChanged);

		buttonShadow = findViewById(R.id.terms_button_shadow);

		findViewById(R.id.terms_accept_link).setOnClickListener(this::onTermsLinkClicked);
	}

	void setPresenter(final TermsContract.Presenter presenter)
	{
		this.presenter = presenter;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// attachView starts loading the terms. The current checkbox state is then pushed so that
		// Continue matches it, for example disabled while the box is unchecked.
		presenter.attachView(this);

		presenter.onAcceptChanged(acceptCheckbox.isChecked());
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Detaching clears the presenter's subscriptions, so a terms load still in flight does not
		// reach this view.
		presenter.detachView();
	}

	@Override
	public void showPages(final List<TermsPageContract.TermsPage> pages)
	{
		// Old content and the indicator's link to any earlier pager are cleared first. Calling
		// this again therefore neither stacks pagers nor leaves the indicator following a removed
		// pager.
		contentContainer.removeAllViews();
		pageIndicator.releaseViewPager();

		buttonShadow.setVisibility(GONE);
		pageIndicator.setVisibility(VISIBLE);

		final ViewPager pager = new ViewPager(getContext());
		pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A new adapter is created on each call, so recycled page views are never shared with an
		// earlier pager.
		pager.setAdapter(new TermsPagerAdapter(pages));

		// The indicator is linked to the new pager and follows its page count and position.
		pageIndicator.setViewPager(pager);
		contentContainer.addView(pager);
	}

	@Override
	public void showSinglePage(final TermsPageContract.TermsPage page)
	{
		contentContainer.removeAllViews();
		pageIndicator.releaseViewPager();

		pageIndicator.setVisibility(GONE);
		buttonShadow.setVisibility(VISIBLE);

		// Created fresh on each call and bound before it is added to the container.
		final TermsSinglePageView pageView = new TermsSinglePageView(getContext());
		new TermsPageBinder(page, pageView).bind();
		contentContainer.addView(pageView);
	}

	@Override
	public void setContinueEnabled(final boolean enabled)
	{
		continueButton.setEnabled(enabled);
	}

	@Override
	public void setColor(final Color color)
	{
		// Uses the app's Color type; getValue supplies the color int that setBackgroundColor
		// expects.
		setBackgroundColor(color.getValue());
	}

	@Override
	public String getScreenName()
	{
		// Fixed name reported through ScreenNameProvider for analytics.
		return "Auth: Terms";
	}

	private void onAcceptChanged(final CompoundButton ignore, final boolean checked)
	{
		presenter.onAcceptChanged(checked);
	}

	private void onTermsLinkClicked(final View ignore)
	{
		presenter.onTermsLinkClicked();
	}

	private void onContinueClicked(final View ignore)
	{
		presenter.onContinueClicked();
	}
}
