/*
 * Android view for the country picker: it inflates a search header and a list, forwards header
 * clicks and list selections to the presenter, and shows whatever lists the presenter pushes.
 * setPresenter must be called before the view is attached or its header is clicked, because
 * onAttachedToWindow and the click handlers call the presenter without a null check. Window attach
 * and detach start and stop the presenter's streams, while the transition callbacks onViewAppeared
 * and onViewDisappearing separately subscribe and unsubscribe country selections, so taps reach
 * the presenter only between those two callbacks.
 */
package com.allenex.eventicious.ui.country;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.ui.country.adapter.CountryAdapter;
import com.allenex.eventicious.ui.country.adapter.modules.Country;
import com.allenex.eventicious.ui.country.adapter.modules.CountryListModule;
import com.allenex.eventicious.ui.search.SearchHeaderView;
import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import ooo.shpyu.R;

final class CountryView extends ConstraintLayout
        implements ScreenNameProvider, Transition.ViewLifecycle, CountryContract.View2
{
    /**
     * Holds only the selection subscription; the presenter owns the load and search subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SearchHeaderView searchHeader;
    /**
     * Receives the adapter in the constructor; its countrySelections stream is what onViewAppeared
     * subscribes to.
     */
    private final CountryListModule countryClicks = new CountryListModule();
    private final com.brarotix.adapter.DelegateAdapter<com.brarotix.adapter.holder.TypedViewHolder, Country> adapter;

    private CountryContract.Presenter presenter;

    private String screenName;

    public CountryView(final Context context)
    {
        this(context, null);
    }

    public CountryView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CountryView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        // Wrapping the context in the picker theme makes the layout inflated below pick up that
        // theme's attributes.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Countries), attrs, defStyle);
        // Inflation must happen first, because the findViewById calls below look up children of
        // this layout.
        inflate(getContext(), R.layout.v_country_selector, this);

        searchHeader = findViewById(R.id.country_selector_header);
        searchHeader.setOnClearClickListener(this::onClearClicked);
        searchHeader.setOnBackClickListener(this::onBackClicked);
        searchHeader.setHint(getResources().getString(R.string.common_search));

        final RecyclerView list = findViewById(R.id.country_selector_list);

        DividerItemDecoration spliter =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        list.addItemDecoration(spliter);

        // The CountryAdapter is built with the list and handed to countryClicks before being set
        // on the list, so selections are wired before any items are shown.
        adapter = new CountryAdapter(list);
        countryClicks.attachTo(adapter);

        list.setAdapter(adapter);
    }

    private void onClearClicked(final View view)
    {
        presenter.clearSearch();
    }

    private void onBackClicked(final View view)
    {
        presenter.onBackPressed();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Starts the load and search subscriptions each time the view enters a window;
        // onDetachedFromWindow undoes this through presenter.detach.
        presenter.attach(this);

        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        presenter.detach();
    }

    public void setPresenter(final CountryContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void setSearchText(final CharSequence text)
    {
        searchHeader.setText(text);
    }

    @Override
    public void showCountries(final List<Country> countries)
    {
        // Replaces the adapter's items with the whole list, both for the initial load and for each
        // search result.
        adapter.setItems(countries);
    }

    @Override
    public void setScreenName(final String screenName)
    {
        // Stored for getScreenName, which returns null until the presenter has attached.
        this.screenName = screenName;
    }

    @Override
    public Observable<String> searchQueries()
    {
        // Returns the header's text change stream directly; the presenter turns each emitted text
        // into a search.
        return searchHeader.textChanges();
    }

    @Override
    public void onViewAppeared()
    {
        // Subscribed on every appearance and cleared on each disappearance, so repeated
        // transitions never leave two selection subscriptions active.
        disposables.add(countryClicks
                .countrySelections()
                .subscribe(presenter::selectCountry));
    }

    @Override
    public void onViewDisappearing()
    {
        // clear disposes the selection subscription but keeps the container reusable for the next
        // onViewAppeared.
        disposables.clear();
    }

    @Override
    public String getScreenName()
    {
        return screenName;
    }

    @Override
    public void hideKeyboard()
    {
        KeyboardUtils.hideKeyboard(this);
    }
}
