package com.allenex.eventicious.ui.country.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.list.adapter.base.AbstractListAdapter;
import com.list.adapter.base.ItemListController;
import com.allenex.eventicious.ui.country.adapter.modules.Country;
import com.allenex.eventicious.ui.country.adapter.view.CountryItemView;
import com.brarotix.recycler.holder.ItemViewHolder;

import java.util.ArrayList;

/**
 * Adapter over a list of Country items. Every row uses the same view, so the type argument is
 * ignored.
 */
public final class CountryAdapter extends AbstractListAdapter
{
	public CountryAdapter(final RecyclerView recyclerView)
	{
		super(new ItemListController<>(recyclerView, new ArrayList<>()));
	}

	@Override
	public ItemViewHolder<CountryItemView> onCreateViewHolder(final ViewGroup view, final int type)
	{
		return new ItemViewHolder<>(new CountryItemView(view.getContext()));
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder view, final int position)
	{
		// Items are assumed to be Country instances; any other item fails this cast.
		final Country country = (Country) getItems().get(position);
		((CountryItemView) view.getView()).setCountry(country);
	}
}
