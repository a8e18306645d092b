/*
 * Row view for one country. It inflates the i_country layout into itself, keeps its flag, name and
 * code views, and fills them from a Country in setCountry.
 */
package com.allenex.eventicious.ui.country.adapter.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.services.icons.IconLoader;
import com.allenex.eventicious.ui.country.adapter.modules.Country;

import ooo.shpyu.R;

public final class CountryItemView extends ConstraintLayout
{
	private final ImageView flagView;
	private final TextView  nameView;
	private final TextView  codeView;

	public CountryItemView(final Context context)
	{
		this(context, null);
	}

	public CountryItemView(final Context context, final AttributeSet attrs)
	{
		// The two-argument constructor uses the theme's listItemStyle attribute as the default
		// style.
		this(context, attrs, R.attr.listItemStyle);
	}

	public CountryItemView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// Set before inflation so that a row created in code spans its parent's width and wraps
		// its content height.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		inflate(getContext(), R.layout.i_country, this);

		flagView = (ImageView) findViewById(R.id.country_icon);
		nameView = (TextView) findViewById(R.id.country_name);
		codeView = (TextView) findViewById(R.id.country_code);
	}

	public void setCountry(final Country country)
	{
		// The flag drawable is looked up by region code. The calling code is passed as an argument
		// to a string resource, so the label's format comes from that resource.
		flagView.setImageResource(IconLoader.getIconResource(getContext(), country.getCountryCode()));
		nameView.setText(country.getCountryName());
		codeView.setText(getResources().getString(R.string.language_choose_country_code_format, country.getCountryCodeForRegion()));
	}
}
