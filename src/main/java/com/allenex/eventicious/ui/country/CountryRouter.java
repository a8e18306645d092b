/*
 * Performs the picker's back navigation by delegating to the application-wide router obtained
 * through AppServices for the given context.
 */
package com.allenex.eventicious.ui.country;

import android.content.Context;

import com.allenex.eventicious.ui.AppServices;

final class CountryRouter implements CountryContract.Navigation
{
    private final Context context;

    CountryRouter(final Context context)
    {
        this.context = context;
    }

    @Override
    public void goBack()
    {
        AppServices.get(context).getRouter().onBackPressed();
    }
}
