/*
 * Adapts a list of Country items to a RecyclerView through the DelegateAdapter base, starting from
 * an empty ArrayList-backed ItemList tied to the given RecyclerView. Creating view holders is left
 * to the base class. Binding puts the country at the given position into the holder's
 * CountryItemView.
 */
package com.allenex.eventicious.ui.country.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.ItemList;
import com.allenex.eventicious.ui.country.adapter.modules.Country;
import com.allenex.eventicious.ui.country.adapter.view.CountryItemView;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.ArrayList;

public final class CountryAdapter extends DelegateAdapter<TypedViewHolder, Country>
{
	public CountryAdapter(final RecyclerView recyclerView)
	{
		super(new ItemList<>(recyclerView, new ArrayList<>()));
	}

	@Override
	public TypedViewHolder<CountryItemView> onCreateViewHolder(final ViewGroup view, final int type)
	{
		return super.onCreateViewHolder(view, type);
	}

	@Override
	public void onBindViewHolder(final TypedViewHolder view, final int position)
	{
		// Items are stored as a generic list, so each one is cast here. Every item must be a
		// Country and every holder must wrap a CountryItemView, or the casts throw
		// ClassCastException.
		final Country country = (Country) getItems().get(position);
		((CountryItemView) view.getView()).setCountry(country);
	}
}
