/*
 * Drives the country picker: on attach it sets the screen name and starts an initial load and a
 * search stream, both of which push lists into the view; on detach it drops the view and cancels
 * both streams. Selecting a country stores its code through the model and navigates back, while
 * clear and back clicks only touch the search text or the router.
 */
package com.allenex.eventicious.ui.country;

import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.country.adapter.modules.Country;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

final class CountryPresenter implements CountryContract.Presenter
{
    private final CountryContract.Model model;
    private final CountryContract.Navigation router;

    /**
     * Holds both subscriptions made in attach; clear() in detach disposes them but leaves the
     * container usable, so a later attach can add new ones.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private CountryContract.View2 view;

    CountryPresenter(final CountryContract.Model model, final CountryContract.Navigation router)
    {
        this.model = model;
        this.router = router;
    }

    @Override
    public void attach(final CountryContract.View2 view)
    {
        this.view = view;

        view.setScreenName(screenTitle());

        // The load runs on an IO thread and its result is delivered on the main thread, where the
        // view may be touched.
        disposables.add(model
                .loadCountries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showCountries, CountryPresenter::logLoadError));

        // switchMapSingle disposes a pending search when a newer query arrives, so only the latest
        // query's results reach the view; searches read the cache the load fills, so a query
        // handled before the load finishes yields an empty list.
        disposables.add(view.searchQueries()
                .switchMapSingle(model::searchCountries)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) this.view::showCountries, CountryPresenter::logFilterError));
    }

    private static void logLoadError(final Throwable error)
    {
        Logger2.error("Countries", "Unable to load countries", error);
    }

    private static void logFilterError(final Throwable error)
    {
        Logger2.error("Countries", "Unable to filter countries", error);
    }

    @Override
    public void detach()
    {
        this.view = null;
        disposables.clear();
    }

    @Override
    public void selectCountry(final Country country)
    {
        // The view is null after detach, so the keyboard is hidden only while attached, yet the
        // code is still saved and navigation still happens.
        if (view != null)
        {
            view.hideKeyboard();
        }
        model.saveCountryCode(country);
        router.goBack();
    }

    @Override
    public void clearSearch()
    {
        if (view != null)
        {
            view.setSearchText("");
        }
    }

    @Override
    public void onBackPressed()
    {
        router.goBack();
    }

    private String screenTitle()
    {
        final String screenTitle;
        // Source 0 is the profile editor, 1 is authorization
        switch (model.getSource())
        {
            case 0:
                screenTitle = "Profile: Pick country";
                break;
            case 1:
                screenTitle = "Auth: Pick country";
                break;
            // Any other source gives an empty screen name.
            default:
                screenTitle = "";
        }
        return screenTitle;
    }
}
