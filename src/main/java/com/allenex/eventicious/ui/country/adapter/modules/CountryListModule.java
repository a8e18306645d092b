/*
 * Adapter delegate that builds CountryItemView rows, binds Country items into them and turns row
 * clicks into a stream of selected countries. A click reaches onItemClick, passes through
 * selectCountry into a PublishRelay, and countrySelections exposes that relay to subscribers.
 */
package com.allenex.eventicious.ui.country.adapter.modules;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.allenex.eventicious.ui.country.adapter.view.CountryItemView;
import com.brarotix.adapter.holder.TypedViewHolder;

import io.reactivex.Observable;

public final class CountryListModule extends AdapterDelegate<RecyclerView.ViewHolder, AdapterItem> implements OnItemClickListener<Country>
{
	/**
	 * A PublishRelay replays nothing, so subscribers see only selections made after they
	 * subscribe. As a Relay it never emits an error or completes.
	 */
	private final Relay<Country> selectionRelay = PublishRelay.create();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent)
	{
		return createItemView(parent);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final AdapterItem item)
	{
		// The holder must come from createItemView and the item must be a Country, otherwise these
		// casts throw.
		bindItemView((TypedViewHolder<CountryItemView>) holder, (Country) item);
	}

	public TypedViewHolder<CountryItemView> createItemView(final ViewGroup parent)
	{
		return new TypedViewHolder<>(new CountryItemView(parent.getContext()));
	}

	public void bindItemView(final TypedViewHolder<CountryItemView> holder, final Country country)
	{
		holder.getView().setCountry(country);
	}

	public void selectCountry(final Country country)
	{
		selectionRelay.accept(country);
	}

	/**
	 * A tapped row selects its country.
	 */
	@Override
	public void onItemClick(final Country country)
	{
		selectCountry(country);
	}

	public Observable<Country> countrySelections()
	{
		return selectionRelay;
	}
}
