package com.allenex.eventicious.ui.country.adapter.modules;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.list.adapter.Item;
import com.list.adapter.module.ItemModule;
import com.list.adapter.module.Selectable;
import com.allenex.eventicious.ui.country.adapter.view.CountryItemView;
import com.brarotix.recycler.holder.ItemViewHolder;

import io.reactivex.Observable;

/**
 * Item module that creates and binds country rows and publishes countries selected by the user.
 */
public final class CountryListModule extends ItemModule implements Selectable<Country>
{
	/**
	 * A publish relay delivers only selections made after subscribing, and it never terminates.
	 */
	private final Relay<Country> selectionRelay = PublishRelay.create();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent)
	{
		return createItemView(parent);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Item item)
	{
		// Assumes the holder came from onCreateViewHolder and the item is a Country.
		bindItemView((ItemViewHolder) holder, (Country) item);
	}

	public ItemViewHolder<CountryItemView> createItemView(final ViewGroup parent)
	{
		return new ItemViewHolder<>(new CountryItemView(parent.getContext()));
	}

	public void bindItemView(final ItemViewHolder<CountryItemView> holder, final Country country)
	{
		holder.getView().setCountry(country);
	}

	public void selectCountry(final Country country)
	{
		// Pushes the country to everyone currently subscribed through countrySelections.
		selectionRelay.accept(country);
	}

	public Observable<Country> countrySelections()
	{
		return selectionRelay;
	}
}
